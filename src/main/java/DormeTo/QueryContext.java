package DormeTo;

import java.util.List;

/** What a query builder answers from: the parsed query, the table's columns and the parameters. */
public class QueryContext {
	public Query query;
	public List<TokenResponse> columns;
	public List<Option> parameters;

	public QueryContext(Query query, List<TokenResponse> columns, List<Option> parameters) {
		this.query = query;
		this.columns = columns;
		this.parameters = parameters;
	}
}
