/*
 * Bundles the page, the item an op reads, the DataRecord it fills and the callback that takes each
 * finished row, and lets an op run further ops on the same page. emit is the one point where rows
 * leave: it passes the shared DataRecord to the receiver, then clears it for the next row. The run
 * and execute overloads each build a RequestContext for the nested op. They differ in where its
 * rows land: in this context's row, in a DataSource, in a ResultSink, or in an array returned to
 * the caller.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What an op runs on: the input item it reads (get, getParam, getValue... are one read), the
 * output row it writes (set, setParam, setValue... are one write), and the emit that hands the
 * row on (commit, commitRow, pushRow... are one emit). Ops run from an op share its output row,
 * so a row they emit is the row their caller emits next.
 */
public class ActionContext implements ServiceExecutor {
	protected final PageContext page;
	protected final TokenResponse input;
	protected final DataRecord output;
	protected final Consumer<DataRecord> receiver;

	public ActionContext(PageContext page, TokenResponse input, DataRecord output, Consumer<DataRecord> receiver) {
		this.page = page;
		// A null input becomes an empty item, so every read goes to a real TokenResponse; output
		// and receiver are kept as given.
		this.input = input == null ? new TokenResponse() : input;
		this.output = output;
		this.receiver = receiver;
	}

	public String get(String name) {
		return input.get(name);
	}

	public String getParam(String name) {
		return input.get(name);
	}

	public String getParameter(String name) {
		return input.get(name);
	}

	public String getValue(String name) {
		return input.get(name);
	}

	public String getAttribute(String name) {
		return input.get(name);
	}

	public String getInput(String name) {
		return input.get(name);
	}

	public String getProperty(String name) {
		return input.get(name);
	}

	public String getParam(String name, int i) {
		return input.getParameter(name, i);
	}

	public String getParameter(String name, int i) {
		return input.getParameter(name, i);
	}

	public String getAt(String name, int i) {
		return input.getParameter(name, i);
	}

	public int getParamCount(String name) {
		return input.count(name);
	}

	public int getParameterCount(String name) {
		return input.count(name);
	}

	public int count(String name) {
		return input.count(name);
	}

	public TokenResponse getItem() {
		return input;
	}

	public TokenResponse getParameters() {
		return input;
	}

	public void set(String name, String value) {
		output.set(name, value);
	}

	public void setParam(String name, String value) {
		output.set(name, value);
	}

	public void setParameter(String name, String value) {
		output.set(name, value);
	}

	public void setValue(String name, String value) {
		output.set(name, value);
	}

	/** Hands the output row to the receiver, then empties it for the next row. */
	protected void emit() {
		// With no receiver the row is dropped, but it is still cleared below.
		if (receiver != null)
			receiver.accept(output);
		// The receiver just got this same object, so a receiver that keeps the reference sees it
		// emptied; the execute overloads convert each row with RecordFactory.fromItem before
		// storing it.
		output.clear();
	}

	public void commit() {
		emit();
	}

	public void commitRow() {
		emit();
	}

	public void flushRow() {
		emit();
	}

	public void pushItem() {
		emit();
	}

	public void pushRow() {
		emit();
	}

	public void rowProcessed() {
		emit();
	}

	public TokenResponse createTokens() {
		return new TokenResponse();
	}

	/** "language.service" gives the script's items (a LanguageService). */
	public Object getService(String name) {
		// Every other name gives null, and so does this one when the context was built with no
		// page.
		return "language.service".equals(name) ? page : null;
	}

	public InternalConnection getConnection() {
		return page == null ? null : page.getEngine().getConnection();
	}

	/**
	 * Unlike getConnection, this does not check page, so it needs a context built with one.
	 */
	ResultSink getResult() {
		return page.getResult();
	}

	public void run(Describable op, TokenResponse input, DataSource sink) throws ActionException {
		// The nested op writes into this context's output row; with a null sink its rows are
		// dropped at emit.
		op.execute(new RequestContext(page, input, output, sink == null ? null : sink::onRow));
	}

	public void execute(Describable op, TokenResponse input, DataSource sink) throws ActionException {
		run(op, input, sink);
	}

	public void execute(Describable op, TokenResponse input, ResultSink sink) throws ActionException {
		op.execute(new RequestContext(page, input, new DataRecord(),
				sink == null ? null : row -> sink.push(RecordFactory.fromItem(row))));
	}

	public TokenResponse[] execute(Describable op, TokenResponse input) throws ActionException {
		final List<TokenResponse> rows = new ArrayList<TokenResponse>();
		// Rows land in emit order; an op that never emits yields an empty array.
		op.execute(new RequestContext(page, input, new DataRecord(), row -> rows.add(RecordFactory.fromItem(row))));
		return rows.toArray(new TokenResponse[rows.size()]);
	}
}
