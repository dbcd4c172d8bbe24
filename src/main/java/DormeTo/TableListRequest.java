package DormeTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * eloquaadoListTables (sys_tables) and the metadata's list: the catalog's tables (ListTablesOperation),
 * the Eloqua tables Account, Campaign and Contact where no script gives them (their columns come from
 * eloquaadoListColumns), and a Custom_ table per custom object (CustomObjectTable), its Id the custom
 * object's id; only the tables the Tables setting names (split by commas), when it is set.
 */
public class TableListRequest extends EloquaApiRequestBase implements Describable {
	/** Also the catalog's procedures (the metadata's lists), which the Tables setting does not limit. */
	boolean procedures;
	/** Every table, whatever the Tables setting names (a table's id looked up by its name). */
	boolean everyTable;
	private final List<String> only = new ArrayList<String>();

	public void execute(RequestContext context) throws ActionException {
		String tables = everyTable ? null : context.getConnection().getSetting("Tables");
		for (String t : StringUtil.isNullOrEmpty(tables) ? new String[0] : tables.split(","))
			only.add(t.trim().toLowerCase());
		ListTablesOperation catalog = new ListTablesOperation();
		catalog.procedures = procedures;
		for (TokenResponse t : ((ServiceExecutor) context).execute(catalog, context.getItem()))
			list(context, t);
		ScriptEngine engine = ((PageContext) context.getService("language.service")).getEngine();
		for (String name : new String[] { "Account", "Campaign", "Contact" })
			if (engine.getScript(name + ".rsd") == null)
				list(context, table(name, name));
		ConnectionPropertyCopier.copyConnectionSettings(context, context.getItem());
		executeRequest(context, "get", buildUrl(EloquaConstants.customObjectTableName, "get", context), null);
	}

	private static TokenResponse table(String id, String name) {
		TokenResponse t = new TokenResponse();
		t.set("Id", id);
		t.set("TableName", name);
		t.set("CatalogName", "Eloqua");
		t.set("SchemaName", "Eloqua");
		t.set("Type", "TABLE");
		return t;
	}

	private void list(ActionContext context, TokenResponse t) {
		if (only.isEmpty() || "PROCEDURE".equals(t.get("Type")) || only.contains(t.get("TableName").toLowerCase()))
			emit(context, t);
	}

	static void emit(ActionContext context, TokenResponse row) {
		for (String name : row.getNames())
			context.set(name, row.get(name));
		context.commit();
	}

	@Override
	protected void processResponse(RequestContext context, String response) throws ActionException {
		JSONArray elements = new JSONObject(response).optJSONArray("elements");
		for (int i = 0; elements != null && i < elements.length(); i++) {
			JSONObject e = elements.getJSONObject(i);
			list(context, table(e.optString("id"), EloquaConstants.customPrefix + e.optString("name")));
		}
	}
}
