package DormeTo;

/** An op that runs other ops and receives the rows they emit. */
public interface DataSource {
	/** Called with the shared output row each time an op run for this source emits it. */
	default void onRow(DataRecord row) throws ActionException {
	}
}
