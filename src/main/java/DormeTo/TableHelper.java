package DormeTo;

import java.util.ArrayList;

/** Lets an op add a named table of its own to the script run's result. */
public class TableHelper {
	private final ActionContext context;
	private String name;

	public TableHelper(ActionContext context) {
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
		context.getResult().tables.put(name, new ArrayList<TokenResponse>());
	}

	public void setColumns(ColumnDefinition[] columns) {
		context.getResult().tableColumns.put(name, columns);
	}

	public void addRow(String table, ColumnDefinition[] columns, String[] values) {
		TokenResponse row = new TokenResponse();
		for (int i = 0; i < columns.length; i++)
			row.set(columns[i].name, values[i]);
		ResultSink result = context.getResult();
		if (!result.tables.containsKey(table))
			result.tables.put(table, new ArrayList<TokenResponse>());
		result.tables.get(table).add(row);
	}
}
