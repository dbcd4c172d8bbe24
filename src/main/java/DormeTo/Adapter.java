/*
 * Abstract base that ties a Target to the object it reports about; both are fixed at construction,
 * and subclasses decide how each callback reaches the target.
 */
package DormeTo;

/** Reports data blocks, names and events of its owner to a Target. */
abstract class Adapter {
	protected final Target target;
	protected final Object owner;

	protected Adapter(Target target, Object owner) {
		this.target = target;
		this.owner = owner;
	}

	public abstract void onBytes(byte[] data, String first, String second, String third, boolean[] flags);

	public abstract void onBytesAlt(byte[] data, String first, String second, String third, boolean[] flags);

	public abstract void onName(String name);

	public abstract void onEvent(AsnException error, Object source, Object value);
}
