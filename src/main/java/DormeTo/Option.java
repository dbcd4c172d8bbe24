/*
 * Holds one name and its value as public fields, with no checking.
 */
package DormeTo;

/** A named value: a statement parameter or a connection-string pair. */
public class Option {
	public String name;
	public Object value;

	public Option(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
