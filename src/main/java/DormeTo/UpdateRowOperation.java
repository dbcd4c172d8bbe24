package DormeTo;

/** eloquaUpdateRow: puts the row to the element's entity of the given id. */
public class UpdateRowOperation extends InsertRowOperation {
	@Override
	protected String action() {
		return "put";
	}
}
