/*
 * Carries an error code with its message; the wrapping constructor copies the code and message of
 * the exception it wraps, using 0 when that exception has no code.
 */
package DormeTo;

public class ProtocolException extends ExceptionUtil {
	public ProtocolException(int code, String message) {
		super(code, message);
	}

	public ProtocolException(Exception e) {
		super(e, codeOf(e), messageOf(e));
	}

	/** The code an exception carries, or 0 for one without a code. */
	public static int codeOf(Exception e) {
		return e instanceof ExceptionUtil ? ((ExceptionUtil) e).getCode() : 0;
	}

	public static String messageOf(Exception e) {
		return ExceptionUtil.messageOf(e);
	}
}
