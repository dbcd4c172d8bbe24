/*
 * Wraps a cause with code 0, taking its message from messageOf(cause).
 */
package DormeTo;

public class CodecException extends ExceptionUtil {
	public CodecException(Throwable cause) {
		super(cause, 0, messageOf(cause));
	}
}
