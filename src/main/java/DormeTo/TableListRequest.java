package DormeTo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tables: the catalog's tables and procedures (eloquaadoListTables), the Eloqua tables the
 * catalog has no script for (their columns come from eloquaadoListColumns), and a Custom_ table per
 * custom object (CustomObjectTable), its Id the custom object's id.
 */
public class TableListRequest extends EloquaApiRequestBase implements Describable {
	public void execute(RequestContext context) throws ActionException {
		ListTablesOperation catalog = new ListTablesOperation();
		catalog.procedures = true;
		for (TokenResponse t : ((ServiceExecutor) context).execute(catalog, context.getItem()))
			emit(context, t);
		for (String name : new String[] { "Account", "Campaign", "Contact" })
			emit(context, table(name, name));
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
			emit(context, table(e.optString("id"), EloquaConstants.customPrefix + e.optString("name")));
		}
	}
}
