/*
 * Callback an owner implements so it is told about each changed ResourceEntry.
 */
package DormeTo;

/** Told when the text of one of its entries changes. */
public interface ResourceOwner {
	void entryChanged(ResourceEntry entry);
}
