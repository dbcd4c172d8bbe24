/*
 * The child arrives as its TagContext, and the interface declares nothing else.
 */
package DormeTo;

/** A keyword that is told of each child element once the child is parsed. */
public interface ContainerTag {
	void registerChild(TagContext child);
}
