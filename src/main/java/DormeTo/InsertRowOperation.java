/*
 * action() is the only hook. Its value names the request verb, goes into the URL, and, when it is
 * "delete", means no body is built. processResponse takes the new id from the JSON reply and then
 * commits the row.
 */
package DormeTo;

import org.json.JSONObject;

/**
 * eloquaAppendRow: posts the row (fieldname/fieldvalue, as buildJsonPayload writes it) to the
 * element and emits its Id. UpdateRowOperation and DeleteRowOperation send put and delete.
 */
public class InsertRowOperation extends EloquaApiRequestBase implements Describable {
	protected String action() {
		return "post";
	}

	public void execute(RequestContext context) throws ActionException {
		String element = context.get("elementName");
		String json = action().equals("delete") ? null : buildJsonPayload(element, context);
		executeRequest(context, action(), buildUrl(element, action(), context), json);
	}

	@Override
	protected void processResponse(RequestContext context, String response) throws ActionException {
		// An empty reply, or one without "id", leaves id null, so the id input is emitted instead.
		String id = StringUtil.isNullOrEmpty(response) ? null : new JSONObject(response).optString("id", null);
		context.set("Id", id != null ? id : context.get("id"));
		context.commit();
	}
}
