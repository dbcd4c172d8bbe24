/*
 * evaluate passes its value straight on, so execute's first parameter, named function, receives
 * the value being formatted.
 */
package DormeTo;

/** A function used as a formatter: execute gets the value and the arguments. */
public abstract class FunctionBase extends FormatterBase {
	@Override
	public String evaluate(String value, String[] args) throws ActionException {
		return execute(value, args);
	}

	public abstract String execute(String function, String[] args) throws ActionException;
}
