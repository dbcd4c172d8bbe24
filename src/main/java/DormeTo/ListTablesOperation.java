/*
 * Lists the script engine's scripts as catalog rows in sorted order. Procedure scripts (.RSB) are
 * skipped unless the procedures flag is set. Each row's name comes from the file name and the
 * script's title, and its columns are set on the request context before pushRow emits it.
 */
package DormeTo;

import java.util.Arrays;

/**
 * The catalog's part of TableListRequest: one row per table script (.RSD), sorted by name: Id and
 * TableName (the script's title, without its spaces, where it is the file name, else the file
 * name), CatalogName and SchemaName "Eloqua", Type "TABLE" or "SYSTEM TABLE" (sys_...). With
 * procedures set (the metadata's lists), also the procedures (.RSB) as Type "PROCEDURE".
 */
public class ListTablesOperation implements Describable {
	boolean procedures;

	public void execute(RequestContext context) throws ActionException {
		ScriptEngine engine = ((PageContext) context.getService("language.service")).getEngine();
		String[] names = engine.listScripts();
		Arrays.sort(names);
		for (String file : names) {
			boolean procedure = file.toUpperCase().endsWith(".RSB");
			if (procedure && !procedures)
				continue;
			String name = file.substring(0, file.lastIndexOf('.'));
			String title = engine.getInfo(file).title.replace(" ", "");
			// Only a difference in case lets the title win. For example, accounts.rsd titled
			// "Account s" has the spaces removed to give "Accounts", which equals "accounts"
			// ignoring case, so the row uses "Accounts". Any other title leaves the file name.
			if (name.equalsIgnoreCase(title))
				name = title;
			context.set("Id", name);
			context.set("TableName", name);
			context.set("CatalogName", "Eloqua");
			context.set("SchemaName", "Eloqua");
			context.set("Type", procedure ? "PROCEDURE" : name.toLowerCase().startsWith("sys_") ? "SYSTEM TABLE" : "TABLE");
			context.pushRow();
		}
	}
}
