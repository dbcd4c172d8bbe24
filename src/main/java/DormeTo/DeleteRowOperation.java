/*
 * Reuses InsertRowOperation as it is, with "delete" as the action it sends.
 */
package DormeTo;

/** eloquaDeleteRow: deletes the element's entity of the given id. */
public class DeleteRowOperation extends InsertRowOperation {
	@Override
	protected String action() {
		return "delete";
	}
}
