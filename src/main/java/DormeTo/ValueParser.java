package DormeTo;

public class ValueParser {
	/** "true", "yes", "on" and "1" (any case) are true; anything else is false. */
	public static boolean toBoolean(Object value) {
		return StringUtil.toBoolean(value, false);
	}
}
