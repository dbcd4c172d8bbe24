package DormeTo;

public class NetworkException extends ExceptionUtil {
	public NetworkException(int code, String message) {
		super(code, message);
	}
}
