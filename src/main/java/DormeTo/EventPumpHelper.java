/*
 * Pumps AWT events for a UiHost in one of two ways, chosen by the static mode from
 * UiHost.getPumpMode. While eventQueue is null, a call only sets it up: in mode 1 it becomes the
 * system queue, and otherwise a PumpEventQueue is pushed over the system queue when pumping is
 * needed. Later calls dispatch. Mode 1 dispatches one pending event per call to its Component or
 * MenuComponent source. Other modes, on the dispatch thread, drain every pending event, or post a
 * wakeup event when none is pending.
 */
package DormeTo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPumpHelper {
	public static EventQueue eventQueue = null;
	public static Thread dispatchThread = null;
	public static int mode;
	private static final AWTEvent wakeupEvent;

	public static void pumpEvents(UiHost host) {
		// The first call only installs a queue and returns without dispatching.
		if (eventQueue == null) {
			EventQueue systemQueue = null;
			try {
				systemQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			} catch (Throwable ignored) {
			}

			if (systemQueue == null) {
				// Without a system queue the host is told to stop pumping, and eventQueue stays
				// null, so the next call tries setup again.
				host.setEventPumping(false);
			} else {
				if (mode == 1) {
					eventQueue = systemQueue;
				} else {
					if (EventQueue.isDispatchThread()) {
						dispatchThread = Thread.currentThread();
					}

					// If none of these conditions hold, eventQueue stays null and the next call
					// repeats the setup.
					if (host.needsPump() || dispatchThread != null || EventQueue.isDispatchThread()) {
						eventQueue = new PumpEventQueue();
						systemQueue.push(eventQueue);
					}
				}
			}
			return;
		}

		if (mode == 1) {
			if (eventQueue.peekEvent() != null) {
				try {
					AWTEvent event = eventQueue.getNextEvent();
					Object source = event.getSource();
					if (source instanceof Component) {
						((Component) source).dispatchEvent(event);
					} else if (source instanceof MenuComponent) {
						((MenuComponent) source).dispatchEvent(event);
					}
				} catch (Throwable ignored) {
				} finally {
					// afterDispatch runs even when dispatch throws, because the exception is
					// swallowed above.
					host.afterDispatch();
				}
			}
		} else if (dispatchThread != null || EventQueue.isDispatchThread()) {
			try {
				if (eventQueue.peekEvent() != null) {
					for (; eventQueue.peekEvent() != null; ((PumpEventQueue) eventQueue).dispatchEvent(eventQueue.getNextEvent()))
						;
				} else {
					eventQueue.postEvent(wakeupEvent);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	static {
		mode = UiHost.getPumpMode();
		wakeupEvent = new WakeupEvent();
	}
}
