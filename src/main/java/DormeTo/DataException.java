/*
 * An ActionException made from a code and a message, both passed through unchanged.
 */
package DormeTo;

public class DataException extends ActionException {
	public DataException(String code, String message) {
		super(code, message);
	}
}
