/*
 * An unchecked exception, so ops and scripts can throw it without declaring it; getCode returns
 * the code given at construction.
 */
package DormeTo;

/** An error of a script, an op or a formatter; the code names where it arose. */
public class ActionException extends RuntimeException {
	protected String code;

	public ActionException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
