package DormeTo;

/** eloquaDeleteRow: deletes the element's entity of the given id. */
public class BulkDeleteOperation extends BulkInsertOperation {
	@Override
	protected String action() {
		return "delete";
	}
}
