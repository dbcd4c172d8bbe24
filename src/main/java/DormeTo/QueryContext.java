/*
 * Bundles what a query builder reads when answering: the parsed query, the table's columns, the
 * parameters and the script inputs, which start as an empty list.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a query builder answers from: the parsed query, the table's columns, the parameters and
 * the inputs of the table's script (which go to the script, not into the criteria).
 */
public class QueryContext {
	public Query query;
	public List<TokenResponse> columns;
	public List<Option> parameters;
	public List<TokenResponse> inputs = new ArrayList<TokenResponse>();

	public QueryContext(Query query, List<TokenResponse> columns, List<Option> parameters) {
		this.query = query;
		this.columns = columns;
		this.parameters = parameters;
	}
}
