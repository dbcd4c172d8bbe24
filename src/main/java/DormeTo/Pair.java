/*
 * Holds a key object and a value object as public fields.
 */
package DormeTo;

/** A key and its value, either any object. */
public class Pair {
	public Object key;
	public Object value;

	public Pair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}
}
