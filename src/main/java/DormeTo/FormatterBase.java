/*
 * Every formatter is reached through evaluate: it gets the value and its arguments and returns new
 * text.
 */
package DormeTo;

/** A formatter of [item.attr | name(args)]: turns the value into a new one. */
public abstract class FormatterBase {
	public abstract String evaluate(String value, String[] params) throws ActionException;
}
