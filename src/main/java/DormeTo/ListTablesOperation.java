package DormeTo;

import java.util.Arrays;

/**
 * eloquaadoListTables: one row per script of the catalog, sorted by name: Id and TableName (the
 * script's title, without its spaces, where it is the file name, else the file name), CatalogName
 * and SchemaName "Eloqua", Type "TABLE", "SYSTEM TABLE" (sys_...) or
 * "PROCEDURE" (.RSB).
 */
public class ListTablesOperation implements Describable {
	public void execute(RequestContext context) throws ActionException {
		ScriptEngine engine = ((PageContext) context.getService("language.service")).getEngine();
		String[] names = engine.listScripts();
		Arrays.sort(names);
		for (String file : names) {
			String name = file.substring(0, file.lastIndexOf('.'));
			String title = engine.getInfo(file).title.replace(" ", "");
			if (name.equalsIgnoreCase(title))
				name = title;
			boolean procedure = file.toUpperCase().endsWith(".RSB");
			context.set("Id", name);
			context.set("TableName", name);
			context.set("CatalogName", "Eloqua");
			context.set("SchemaName", "Eloqua");
			context.set("Type", procedure ? "PROCEDURE" : name.toLowerCase().startsWith("sys_") ? "SYSTEM TABLE" : "TABLE");
			context.pushRow();
		}
	}
}
