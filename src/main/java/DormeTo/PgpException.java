/*
 * An ExceptionUtil with a code and a message, optionally wrapping a cause.
 */
package DormeTo;

public class PgpException extends ExceptionUtil {
	public PgpException(int code, String message) {
		super(code, message);
	}

	public PgpException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}
}
