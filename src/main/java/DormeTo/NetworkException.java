/*
 * A ProtocolException subtype that passes its code and message unchanged to its parent.
 */
package DormeTo;

public class NetworkException extends ProtocolException {
	public NetworkException(int code, String message) {
		super(code, message);
	}
}
