package DormeTo;

public class TickClock {
	private static final TickClock INSTANCE = new TickClock();

	public static TickClock getInstance() {
		return INSTANCE;
	}

	/** The current time in ticks (100 ns units since 0001-01-01). */
	public long currentTicks() {
		return DateTime.EPOCH_TICKS + System.currentTimeMillis() * 10000L;
	}
}
