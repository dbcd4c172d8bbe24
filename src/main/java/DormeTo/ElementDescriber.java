/*
 * Lists an element's fields. execute picks one of three URLs and sends a GET, and processResponse
 * parses the JSON reply and emits one row per field. path, set by execute, names the repeated
 * array in that reply, so execute must run before processResponse.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The fields of an element, one row each: through REST (ContactField, AccountField, CampaignField,
 * or the fields of a Custom_ table's custom object) or, under the Bulk API, the Bulk fields of
 * Contact, Account or a custom object.
 */
public class ElementDescriber extends EloquaApiRequestBase implements Describable {
	/**
	 * Array name in a REST element reply; execute changes it for Bulk and custom objects.
	 */
	private String path = "/elements";

	public void execute(RequestContext context) throws ActionException {
		String element = context.get("elementName");
		String url;
		// false is the fallback when useBulkApi is not given.
		if (StringUtil.toBoolean(context.get("useBulkApi"), false)) {
			path = "/items";
			String bulk = context.get("bulkUrl");
			// A trailing slash on bulkUrl is dropped before the endpoint path and "fields" are
			// appended.
			url = (bulk.endsWith("/") ? bulk.substring(0, bulk.length() - 1) : bulk) + getEndpointPath(element, context) + "fields";
		} else if (element.startsWith(EloquaConstants.customPrefix)) {
			path = "/fields";
			// A Custom_ element asks the custom object field endpoint, whose reply holds its
			// fields under /fields.
			url = buildUrl(EloquaConstants.customObjectFieldName, "get", context);
		} else {
			url = buildUrl(element, "get", context);
		}
		executeRequest(context, "get", url, null);
	}

	@Override
	protected void processResponse(RequestContext context, String response) throws ActionException {
		JsonMapper mapper = new JsonMapper(context);
		ArrayList<String> repeated = new ArrayList<String>();
		repeated.add(path);
		// With path the only repeated element, each item under it becomes one record.
		mapper.setMappings(new Hashtable<String, String>(), repeated, true);
		mapper.parse(response);
		// Every field record is emitted as one output row through TableListRequest.emit.
		for (DataRecord field : mapper.getRecords())
			TableListRequest.emit(context, field);
	}
}
