/*
 * evaluate calls execute, which calls filterLetters, so overriding any one link catches every call
 * made above it. With none overridden, the call ends in an ActionException naming the concrete
 * class.
 */
package DormeTo;

/**
 * A formatter whose subclasses implement one of evaluate, execute or filterLetters; evaluate
 * reaches whichever one it is.
 */
public class FormatterAdapter extends FormatterBase {
	@Override
	public String evaluate(String value, String[] args) throws ActionException {
		return execute(value, args);
	}

	public String execute(String value, String[] args) throws ActionException {
		return filterLetters(value, args);
	}

	public String filterLetters(String value, String[] args) throws ActionException {
		throw new ActionException(StringUtil.nameOf(this), "The formatter is not implemented.");
	}
}
