package DormeTo;

/** An SQL function: all its arguments are in the array. */
public abstract class ScalarFunction {
	public abstract String evaluate(String[] args) throws DataException;
}
