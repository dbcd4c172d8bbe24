/*
 * Thrown by the XML reader for unterminated markup, with a numeric code and message.
 */
package DormeTo;

public class XmlParseException extends ExceptionUtil {
	public XmlParseException(int code, String message) {
		super(code, message);
	}
}
