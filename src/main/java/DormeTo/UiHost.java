package DormeTo;

/** A component that waits in blocking calls and may pump AWT events meanwhile (EventPumpHelper). */
public class UiHost {
	private boolean eventPumping = true;

	/** 0: events run through a pushed PumpEventQueue; 1: dispatched one by one from the system queue. */
	public static int getPumpMode() {
		return 0;
	}

	public void setEventPumping(boolean eventPumping) {
		this.eventPumping = eventPumping;
	}

	public boolean needsPump() {
		return eventPumping;
	}

	/** Called after each event dispatched in mode 1. */
	public void afterDispatch() {
	}
}
