/*
 * Keeps the TagContext of the throwing tag in a public final field, with a fixed keyword name and
 * message.
 */
package DormeTo;

/** Thrown by rsb:break; the enclosing rsb:enum or rsb:loop ends on it. */
public class BreakException extends ActionException {
	public final TagContext tag;

	public BreakException(TagContext tag) {
		super("rsb:break", "rsb:break is only allowed inside rsb:enum or rsb:loop.");
		this.tag = tag;
	}
}
