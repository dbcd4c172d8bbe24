package DormeTo;

/**
 * The columns of the table query:table: a catalog script's attrs (other:statement as statement),
 * or, for a table the catalog has no script for, the rows of eloquaadoListColumns.
 */
public class ColumnListRequest implements Describable {
	public void execute(RequestContext context) throws ActionException {
		String table = context.get("query:table");
		ScriptEngine engine = ((PageContext) context.getService("language.service")).getEngine();
		if (engine.getScript(table + ".rsd") != null) {
			for (TokenResponse column : engine.getInfo(table + ".rsd").columns) {
				column.set("statement", column.get("other:statement"));
				TableListRequest.emit(context, column);
			}
			return;
		}
		TokenResponse req = context.createTokens();
		req.set("tableName", table);
		for (TokenResponse column : ((ServiceExecutor) context).execute(new BulkListColumns(), req))
			TableListRequest.emit(context, column);
	}
}
