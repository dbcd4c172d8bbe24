/*
 * The default process dispatches on the concrete type: BreakTag and ContinueTag go to execute,
 * ValidateTag to validate. Any other handler that doesn't override process does nothing.
 */
package DormeTo;

/** The handler of a script keyword. */
public interface ImportHandler {
	/** Runs the keyword; the keywords whose entry has another name are reached here. */
	default void process(PageContext page) throws ActionException {
		if (this instanceof BreakTag)
			((BreakTag) this).execute(page);
		else if (this instanceof ContinueTag)
			((ContinueTag) this).execute(page);
		else if (this instanceof ValidateTag)
			((ValidateTag) this).validate(page);
	}
}
