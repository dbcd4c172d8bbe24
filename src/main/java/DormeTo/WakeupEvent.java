package DormeTo;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/** An event that does nothing; posted to wake a waiting event queue. */
class WakeupEvent extends AWTEvent implements ActiveEvent {
	WakeupEvent() {
		super(new Object(), AWTEvent.RESERVED_ID_MAX + 1);
	}

	public void dispatch() {
	}
}
