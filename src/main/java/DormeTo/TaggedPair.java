package DormeTo;

/**
 * A TaggedPair is a {@link Tuple} of kind 3 built from two objects.
 */
public class TaggedPair extends Tuple {

    /**
     * Creates a new instance of TaggedPair
     * 
     * @param first
     *            The first object.
     * @param second
     *            The second object.
     */
    public TaggedPair(Object first, Object second) {
        // Always builds a tuple of kind 3 from the two objects given.
        super(first, second, 3);
    }

}
