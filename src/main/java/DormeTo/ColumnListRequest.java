/*
 * The source of the columns depends on whether the script engine holds a script for the table:
 * script metadata is emitted when it does, else a BulkListColumns request runs and each of its
 * rows is emitted.
 */
package DormeTo;

/**
 * eloquaadoListColumns (sys_tablecolumns) and the element queries' columns: the columns of the table
 * query:table (TableName for sys_tablecolumns): a catalog script's attrs (other:statement as
 * statement, xs:type as SystemDataType), or, for a table the catalog has no script for, the rows
 * of BulkListColumns.
 */
public class ColumnListRequest implements Describable {
	public void execute(RequestContext context) throws ActionException {
		// query:table takes priority over TableName when both are set.
		String table = context.get("query:table") != null ? context.get("query:table") : context.get("TableName");
		ScriptEngine engine = ((PageContext) context.getService("language.service")).getEngine();
		// The script name is the table name plus .rsd; e.g. the table Contact looks up
		// Contact.rsd.
		if (engine.getScript(table + ".rsd") != null) {
			for (TokenResponse column : engine.getInfo(table + ".rsd").columns) {
				// The info rows are changed in place before they are emitted.
				column.set("statement", column.get("other:statement"));
				column.set("SystemDataType", column.get("datatype"));
				TableListRequest.emit(context, column);
			}
			// Returning here keeps the bulk request from running for a table that has a script.
			return;
		}
		TokenResponse req = context.createTokens();
		req.set("tableName", table);
		// The context is cast to ServiceExecutor, so a context of any other kind throws here.
		for (TokenResponse column : ((ServiceExecutor) context).execute(new BulkListColumns(), req))
			TableListRequest.emit(context, column);
	}
}
