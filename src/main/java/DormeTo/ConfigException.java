/*
 * Passes its numeric code and message to ExceptionUtil unchanged.
 */
package DormeTo;

public class ConfigException extends ExceptionUtil {
	public ConfigException(int code, String message) {
		super(code, message);
	}
}
