package DormeTo;

/**
 * For paramName "sql" the message reads "Parameter sql cannot be null."
 */
public class NullParameterException extends IllegalArgumentException {
    public NullParameterException(String paramName) {
        super("Parameter " + paramName + " cannot be null.");
    }
}
