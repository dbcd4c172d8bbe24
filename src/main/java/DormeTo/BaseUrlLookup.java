/*
 * Sends one HTTP request on the context's connection and reads the JSON reply's urls.apis.rest
 * object. It then writes three URL settings into the "_connection" settings object that the
 * "language.service" service hands out, so later requests can read them from there.
 */
package DormeTo;

import org.json.JSONObject;

/**
 * The identity call: keeps the account's REST URL (_baseUrl, at the current version), its REST URL
 * template (_standardUrl, "{version}" left for buildUrl) and its Bulk URL (_bulkUrl) in _connection.
 */
public class BaseUrlLookup extends EloquaApiRequestBase implements Describable {
	public void execute(RequestContext context) throws ActionException {
		processResponse(context, sendRequest(context, new HttpRequest(context.getConnection())));
	}

	@Override
	protected void processResponse(RequestContext context, String response) throws ActionException {
		// With org.json, getJSONObject and getString throw a JSONException when a key is absent,
		// so a reply without urls.apis.rest or one of its strings stops processing before any
		// setting is written.
		JSONObject rest = new JSONObject(response).getJSONObject("urls").getJSONObject("apis").getJSONObject("rest");
		TokenResponse connection = ((LanguageService) context.getService("language.service")).getSettings("_connection");
		connection.set("_standardUrl", rest.getString("standard"));
		connection.set("_baseUrl", StringUtil.replace(rest.getString("standard"), "{version}", EloquaConstants.protocolVersion));
		connection.set("_bulkUrl", StringUtil.replace(rest.getString("bulk"), "{version}", EloquaConstants.protocolVersion));
	}
}
