/*
 * Builds DataException instances, keeping the code as given and formatting the message with
 * Localizer and the Messages.INSTANCE bundle.
 */
package DormeTo;

public class ErrorFactory {
	public static DataException create(String code, String message, Object[] args) {
		return new DataException(code, Localizer.format(Messages.INSTANCE, message, args));
	}

	/**
	 * Varargs front end; Java packs the arguments into the array that create expects.
	 */
	public static DataException createException(String code, String message, Object... args) {
		return create(code, message, args);
	}
}
