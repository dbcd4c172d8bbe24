package DormeTo;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * <p>
 * SafeEventQueue is derived from EventQueue. The class version of a QUEUE of events coming from keyboard
 * mouse etc to be processed by the Event Dispatching Thread(EDT).
 */

class SafeEventQueue extends EventQueue
{

    @Override
    protected void dispatchEvent(AWTEvent ev)
    {
        super.dispatchEvent(ev);
    }

    @Override
    public void push(EventQueue eventqueue)
    {
        // This queue is popped first, which also clears DispatchState.activeQueue. The new queue
        // is then pushed onto what remains.
        pop();
        super.push(eventqueue);
    }

    @Override
    protected void pop()
    {
        super.pop();
        // activeQueue is cleared on every pop, including the one done inside push.
        DispatchState.activeQueue = null;
    }

    @Override
    public AWTEvent getNextEvent()
        throws InterruptedException
    {
    	// Clears the pending event only on the EDT and only when the depth is above one
        if(DispatchState.pendingEvent != null && DispatchState.depth > 1 && EventQueue.isDispatchThread())
        {
            DispatchState.pendingEvent = null;
        }
        return super.getNextEvent();
    }

}
