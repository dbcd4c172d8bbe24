/*
 * Makes Object's shallow clone public for subclasses, so fields are shared, not deep-copied.
 */
package DormeTo;

/** Base of cloneable list items. */
public class ItemBase implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
