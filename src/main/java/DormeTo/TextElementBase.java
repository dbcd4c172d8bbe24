package DormeTo;

/** Base of named text elements. */
public class TextElementBase {
}
