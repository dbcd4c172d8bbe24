package DormeTo;

/** Base of context types. */
public class BaseContext {
}
