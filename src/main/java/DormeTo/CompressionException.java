/*
 * Wraps a cause with code 0, taking its message from messageOf(cause).
 */
package DormeTo;

public class CompressionException extends ExceptionUtil {
	public CompressionException(Throwable cause) {
		super(cause, 0, messageOf(cause));
	}
}
