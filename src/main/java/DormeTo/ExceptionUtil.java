/*
 * Keeps an integer code beside the RuntimeException message and optional cause. The static helpers
 * never return null, so their results can be joined into text directly.
 */
package DormeTo;

/**
 * An unchecked exception with a numeric code, and the static helpers that turn any exception into
 * its message.
 */
public class ExceptionUtil extends RuntimeException {
	protected int code;

	public ExceptionUtil(int code, String message) {
		super(message);
		this.code = code;
	}

	public ExceptionUtil(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The exception's message, or its class name when it has none. */
	public static String messageOf(Throwable e) {
		// A null exception gives an empty string instead of throwing.
		if (e == null)
			return "";
		String message = e.getMessage();
		// When there is no message, the fully qualified class name stands in for it.
		return message != null ? message : e.getClass().getName();
	}

	/** The message, with the exception's class name in front. */
	public static String describe(Throwable e) {
		// Uses the simple class name, so an IllegalStateException with message "x" gives
		// "IllegalStateException: x".
		return e == null ? "" : e.getClass().getSimpleName() + ": " + messageOf(e);
	}

	/**
	 * This static overload takes a Throwable and returns messageOf's result; the inherited
	 * instance getMessage() still returns this exception's own message.
	 */
	public static String getMessage(Throwable e) {
		return messageOf(e);
	}
}
