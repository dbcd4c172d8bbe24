/*
 * An EventQueue that clears the shared EventQueueState.eventQueue when it is popped and pops
 * itself before pushing a replacement. getNextEvent clears the recorded dispatch thread when the
 * pump mode is above 1 and the caller is the dispatch thread.
 */
package DormeTo;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class DispatchEventQueue extends EventQueue{
	@Override
	protected void dispatchEvent(AWTEvent event){ super.dispatchEvent(event); }
	@Override
	public void push(EventQueue newQueue){ pop(); super.push(newQueue); }
	@Override
	protected void pop(){ super.pop(); EventQueueState.eventQueue=null; }
	@Override
	public AWTEvent getNextEvent() throws InterruptedException{
		if(EventQueueState.dispatchThread!=null && EventQueueState.mode>1 && EventQueue.isDispatchThread()) EventQueueState.dispatchThread=null;
		return super.getNextEvent();
	}
}
