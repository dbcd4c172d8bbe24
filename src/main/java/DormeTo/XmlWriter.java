/*
 * Accumulates strings and characters in one StringBuilder; toString returns everything so far, and
 * append returns the writer for chaining.
 */
package DormeTo;

/** Builds XML text piece by piece. */
public class XmlWriter {
	private final StringBuilder text = new StringBuilder();

	public XmlWriter append(String s) {
		text.append(s);
		return this;
	}

	public void appendChar(char c) {
		text.append(c);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
