/*
 * Passes the code and message straight to ActionException and adds no state of its own.
 */
package DormeTo;

/** A [item.attr | formatter()] value that cannot be evaluated. */
public class EvalException extends ActionException {
	public EvalException(String code, String message) {
		super(code, message);
	}
}
