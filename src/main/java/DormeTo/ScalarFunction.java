/*
 * Base for string-valued SQL functions; forName matches names ignoring case and builds a new
 * instance on every call.
 */
package DormeTo;

/** An SQL function: all its arguments are in the array. */
public abstract class ScalarFunction {
	public abstract String evaluate(String[] args) throws DataException;

	/** The function a select list names (UPPER, PATINDEX), or null. */
	public static ScalarFunction forName(String name) {
		if (name.equalsIgnoreCase("UPPER"))
			return new UpperFunction();
		if (name.equalsIgnoreCase("PATINDEX"))
			return new PatIndexFunction();
		return null;
	}
}
