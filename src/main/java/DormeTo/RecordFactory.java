/*
 * Builds a DataRecord from a TokenResponse; a null item yields an empty record.
 */
package DormeTo;

public class RecordFactory {
	/** A new record holding a copy of the item's values. */
	public static DataRecord fromItem(TokenResponse item) {
		DataRecord record = new DataRecord();
		if (item != null)
			record.addAll(item);
		return record;
	}
}
