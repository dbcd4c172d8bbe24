/*
 * Gives subclasses a public clone that returns Object.clone's shallow field copy.
 */
package DormeTo;

/** Base of cloneable XML nodes. */
public class XmlNodeBase implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
