package DormeTo;

public class CodecException extends ExceptionUtil {
	public CodecException(int code, String message) {
		super(code, message);
	}

	public CodecException(Throwable cause) {
		super(cause, 0, messageOf(cause));
	}
}
