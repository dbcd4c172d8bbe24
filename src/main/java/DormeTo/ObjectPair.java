package DormeTo;

/**
 * A key=value pair.
 */
public class ObjectPair extends Pair {
	/**
	 * Adds nothing to Pair. Key and value may be any objects.
	 */
	public ObjectPair(Object key, Object value) {
		super(key, value);
	}
}
