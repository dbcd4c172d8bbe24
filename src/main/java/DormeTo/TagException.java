package DormeTo;

/** A keyword used wrongly, or a check it makes failing; the code names the keyword or the check. */
public class TagException extends DataException {
	public final TagContext tag;

	public TagException(String code, String message, TagContext tag) {
		super(code, message);
		this.tag = tag;
	}
}
