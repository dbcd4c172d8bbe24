package DormeTo;

/** Runs an op from inside another op, on the same script run. */
public interface ServiceExecutor {
	/** Runs the op on the input; each row it emits goes to sink.onRow. */
	void run(Describable op, TokenResponse input, DataSource sink) throws ActionException;

	void execute(Describable op, TokenResponse input, DataSource sink) throws ActionException;

	/** Runs the op on the input; the rows it emits are added to the sink (dropped when it is null). */
	void execute(Describable op, TokenResponse input, ResultSink sink) throws ActionException;

	/** Runs the op on the input and returns the rows it emits. */
	TokenResponse[] execute(Describable op, TokenResponse input) throws ActionException;
}
