package DormeTo;

/**
 * For str "sql" the message reads "Parameter sql cannot be null."
 */
public class NullParameterException extends IllegalArgumentException {
    public NullParameterException(String str) {
        super("Parameter " + str + " cannot be null.");
    }
}
