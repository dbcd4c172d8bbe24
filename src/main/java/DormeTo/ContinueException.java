/*
 * Keeps the TagContext of the throwing tag in a public final field, with a fixed keyword name and
 * message.
 */
package DormeTo;

/** Thrown by rsb:continue; the enclosing rsb:loop goes on with its next pass. */
public class ContinueException extends ActionException {
	public final TagContext tag;

	public ContinueException(TagContext tag) {
		super("rsb:continue", "rsb:continue is only allowed inside rsb:loop.");
		this.tag = tag;
	}
}
