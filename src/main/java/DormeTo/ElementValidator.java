/*
 * Rejects a directive tag that has children, throwing a TagException named after the tag.
 */
package DormeTo;

public class ElementValidator {
	/** A directive element stands alone: it may not hold child elements. */
	public static void validate(TagContext element) throws TagException {
		if (element.getChildren().size() > 0)
			throw new TagException(element.name, element.name + " should not have child elements.", element);
	}
}
