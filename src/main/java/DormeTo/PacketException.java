/*
 * An ExceptionUtil carrying a numeric code and a message, with nothing added.
 */
package DormeTo;

public class PacketException extends ExceptionUtil {
	public PacketException(int code, String message) {
		super(code, message);
	}
}
