package DormeTo;

public class DateTimeParser {
	private static final DateTimeParser INSTANCE = new DateTimeParser();

	public static DateTimeParser getInstance() {
		return INSTANCE;
	}

	/** The current time in ticks (100 ns units since 0001-01-01). */
	public long currentTicks() {
		return DateTime.EPOCH_TICKS + System.currentTimeMillis() * 10000L;
	}
}
