/*
 * Static fields, so every SafeEventQueue in the same class loader reads and writes the same
 * values.
 */
package DormeTo;

import java.awt.EventQueue;

/** Shared state of SafeEventQueue: the active queue, the pending event and the dispatch depth. */
class DispatchState {
	static EventQueue activeQueue;
	static Object pendingEvent;
	static int depth;
}
