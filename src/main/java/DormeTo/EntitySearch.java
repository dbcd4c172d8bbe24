/*
 * Fetches Eloqua entities for an element type and emits one committed output row per returned
 * record. execute resolves the request URL, either a caller-supplied "rows@next" value or one
 * built from the element name, and keeps it and the include-elements flag in instance fields for
 * processResponse to read. processResponse maps the JSON response into records, pulls the paging
 * metadata from the first record, and applies the caller's offset and limit to the absolute row
 * position. For each record it writes the key/value pairs found by collectFieldIndexes, then every
 * plain column. When more pages remain, it sets "rows@next" to the same URL with the next page
 * number.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Searches for information about the entity.
 */
public class EntitySearch extends EloquaApiRequestBase implements Describable {

	/**
	 * Each prefix is paired with each suffix, for example "fieldvalues_id" with
	 * "fieldvalues_value". The same prefixes are excluded in isPlainElement, so key/value columns
	 * are never also output as plain elements.
	 */
	private static final String[] groupPrefixes = new String[] {"fieldvalues", "details"};
	/**
	 * For each group prefix, each suffix is tried in turn as the key column, so a group with both
	 * "_id" and "_key" columns contributes its "_value" index once per suffix.
	 */
	private static final String[] keySuffixes = new String[] {"id", "key"};

	/**
	 * Cleared only for ExternalActivity; when false, no "/elements" repeat path is registered with
	 * the mapper.
	 */
	private boolean includeElements = true;
	/**
	 * Request URL shared between execute and processResponse; processResponse appends the next
	 * page number to it to build the "rows@next" value.
	 */
	private String nextRowsToken = null;

	@SuppressWarnings("StringBufferMayBeStringBuilder")
	public String describe() {
		// The descriptor lists the accepted inputs, the connection, proxy and firewall settings,
		// and the outputs. Its id input is described as the id of an entity being deleted,
		// although this class searches.
		StringBuffer s = new StringBuffer();

		s.append(
				"<rsb:info                    desc='Searches for information about the entity.'>" +

						"<input name='url'            desc='Url to the Eloqua services file.' source='eloqua_url' />" +
						EloquaConstants.connectionParamsXml +

						"<input name='elementName'       desc='The element type.' required='true' />" +
						"<input name='id'                desc='Id of the entity that is being deleted.' required='false' />" +

						"<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +

						"<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
						"<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
						"<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
						"<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
						"<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
						"<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.' " +
						" values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' " +
						"def='BASIC' />" +
						"<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
						"<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.' " +
						" values='AUTO, ALWAYS, NEVER, TUNNEL' " +
						"def='AUTO'/>" +
						"<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
						"<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
						"<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
						"<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
						"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
						"<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +

						"<output name='*'             desc='Output varies depending on the type of entity.' />" +

						"<output name='id'            desc='Id of the entity.' />" +
						"</rsb:info>"
		);

		return s.toString();
	}

	public void execute(RequestContext context) throws DataException {
		String elementName = context.getParam("elementName");
		if (StringUtil.isEmpty(elementName)) {
			throw ErrorFactory.createException("Search", "You must specify an element name.");
		}

		// Every "Custom_…" element type is requested as CustomObject when the URL is built.
		if (elementName.startsWith("Custom_")) {
			elementName = "CustomObject";
		}

		if (StringUtil.equalsIgnoreCase(elementName, "ExternalActivity")) {
			includeElements = false;
		}

		nextRowsToken = context.getParam("rows@next");

		// A non-empty "rows@next" is used as the request URL as it stands, so a follow-up call
		// fetches the page built by the previous one instead of page 1.
		if (StringUtil.isEmpty(nextRowsToken)) {
			nextRowsToken = buildUrl(elementName, "get", context);
		}

		try {
			executeRequest(context, "get", nextRowsToken, null);
		}
		catch (Exception ex) {
			// Any failure while requesting, including one raised during response processing, is
			// reported as a single "Search" error carrying the cause's message.
			throw ErrorFactory.createException("Search", "The entry could not be retrieved: {0}", ExceptionUtil.messageOf(ex));
		}
	}

	/**
	 * Process the response and output the data.
	 */
	@SuppressWarnings({"unchecked", "ConstantConditions"})
	@Override
	protected void processResponse(RequestContext context, String response)
			throws DataException {
		// Both default to -1 when absent or unparsable, which turns each check off, since the
		// checks below need a value above zero.
		int limit = StringUtil.parseInt(context.getParam("limit"), -1);
		int offset = StringUtil.parseInt(context.getParam("offset"), -1);

		// The limit is turned into an absolute end position: for example, limit 10 and offset 5
		// become 15, so the rows at positions 5 to 14 are emitted.
		if (limit > 0 && offset > 0) {
			limit += offset;
		}

		String primaryKey = context.getParam("primaryKey");

		JsonMapper jsonMapper = new JsonMapper(context);
		jsonMapper.setEnabled(true);

		// Root paging values are added to every record under reserved names, so they can be read
		// from the first record.
		Hashtable rootFields = new Hashtable();
		rootFields.put("/page", "__page__");
		rootFields.put("/pageSize", "__pagesize__");
		rootFields.put("/total", "__total__");

		ArrayList repeatedFields = new ArrayList();

		if (includeElements) {
			repeatedFields.add("/elements");
		}

		jsonMapper.addMappings(rootFields, repeatedFields, true);

		// Each "aggregateFields" value is mapped from its path under /elements to a column of the
		// same name.
		Hashtable aggFields = new Hashtable();
		for (int i = 0; i < context.getParamCount("aggregateFields"); i++) {
			String field = context.getParam("aggregateFields", i);
			aggFields.put("/elements/" + field, field);
		}
		jsonMapper.setAggregateFields(aggFields);

		jsonMapper.setResponse(response);

		// maps upper-cased column names to their original spelling
		String dateTimeColumns = context.getParam("dateTimeColumns");

		// Stays null when no dateTimeColumns value is given; setEncodedValue receives that null
		// unchanged.
		Hashtable htDateTimeColumns = null;
		if (!StringUtil.isEmpty(dateTimeColumns)) {
			htDateTimeColumns = new Hashtable();

			for (String dateTimeColumn : StringUtil.split(dateTimeColumns, ";"))
				htDateTimeColumns.put(dateTimeColumn.toUpperCase(), dateTimeColumn);
		}

		ArrayList rows = jsonMapper.getRecords();

		HashMap mapIndexes = null;

		if (rows != null) {
			// Fallbacks used when the first record lacks the paging fields: page 1, 1000 rows per
			// page, total 0. A total of 0 means hasMore can never be true.
			int currentPage = 1;
			int pageSize = 1000;
			int total = 0;

			if (rows.size() > 0) {
				DataRecord row = (DataRecord) rows.get(0);

				if (mapIndexes == null) {
					mapIndexes = row.getIndexMap();
				}

				if (row != null) {
					currentPage = StringUtil.parseInt(row.getValue("__page__"), 1);
					pageSize = StringUtil.parseInt(row.getValue("__pagesize__"), 1000);
					total = StringUtil.parseInt(row.getValue("__total__"), 0);
				}

				Vector elements = new Vector();
				Vector elementIndexes = new Vector();

				Vector fieldIDIndexes = new Vector();
				Vector fieldValueIndexes = new Vector();

				// Fills the two vectors in parallel, so entry i of each belongs to the same
				// key/value pair.
				collectFieldIndexes(mapIndexes, fieldValueIndexes, fieldIDIndexes);

				// Column names are lowercased before the index lookup and before they are emitted
				// as output names.
				Enumeration enKeys = StringUtil.keys(mapIndexes);
				while (enKeys.hasMoreElements()) {
					String element = ((String) enKeys.nextElement()).toLowerCase();
					if (isPlainElement(element)) {
						elements.add(element);
						elementIndexes.add(mapIndexes.get(element));
					}
				}

				// Absolute position of this page's first row. For example, page 3 with a page size
				// of 100 gives start 200; with 100 rows and a total of 350, 350 > 300, so hasMore
				// is true.
				int start = pageSize * (currentPage - 1);
				boolean hasMore = total > start + rows.size();
				int pKeyIndex = -1;

				// Lowercased to match the lowercased column names; when no primary key is given or
				// the column is missing, the index stays -1 and no row is filtered.
				if (!StringUtil.isEmpty(primaryKey) && mapIndexes.containsKey(primaryKey.toLowerCase())) {
					pKeyIndex = ((Integer) mapIndexes.get(primaryKey.toLowerCase()));
				}

				// If the limit ends within this page, no next-page token is offered even when the
				// server reports more rows.
				if (limit > 0 && limit <= start + rows.size()) {
					hasMore = false;
				}

				for (int iRow = 0; iRow < rows.size(); iRow++) {
					// Rows are compared by absolute position (start + iRow), so offset and limit
					// hold across pages.
					if (offset > 0) {
						if ((start + iRow) < offset) {
							continue;
						}
					}

					if (limit > 0) {
						if ((start + iRow) >= limit) {
							break;
						}
					}

					Vector values = ((DataRecord) rows.get(iRow)).getValues();

					// Rows whose primary-key value is null are dropped entirely: nothing is set,
					// nothing is committed, and a dropped last row also skips the EloquaOffset and
					// rows@next update.
					if (pKeyIndex < 0 || values.get(pKeyIndex) != null) {
						for (int i = 0; i < fieldIDIndexes.size(); i++) {
							String fieldID = null, value = null;

							int fieldIDIndex = (Integer) fieldIDIndexes.elementAt(i);
							int fieldValueIndex = (Integer) fieldValueIndexes.elementAt(i);

							// A record can hold fewer values than the index map has columns, so
							// out-of-range indexes leave both values null and the pair is skipped.
							if (values.size() > fieldIDIndex && values.size() > fieldValueIndex) {
								fieldID = (String) values.elementAt(fieldIDIndex);
								value = (String) values.elementAt(fieldValueIndex);
							}

							if (fieldID == null || value == null) // this is an unmapped value
								continue;

							// The key column's value becomes the output name, for example
							// fieldvalues_id "100" with fieldvalues_value "x" sets output "100" to
							// "x".
							setEncodedValue(context, htDateTimeColumns, fieldID, value);
						}

						for (int i = 0; i < elements.size(); i++) {
							if (values.size() > ((Integer) elementIndexes.elementAt(i))) {
								String value = null;

								Object rawValue = values.get((Integer) elementIndexes.elementAt(i));
								// Repeated values arrive as a Vector and are emitted as a JSON
								// array string; any value that is neither a Vector nor a String is
								// passed on as null.
								if (rawValue instanceof Vector) {
									value = toJsonArray((Vector) rawValue);
								} else if (rawValue instanceof String)
									value = (String) rawValue;

								setEncodedValue(context, htDateTimeColumns, (String) elements.elementAt(i), value);
							}
						}

						// Set only while handling the page's last record, so EloquaOffset is the
						// count of rows up to the end of this page, for example (2 - 1) * 1000 +
						// 1000 = 2000.
						if (iRow == rows.size() - 1) {
							context.setParam("EloquaOffset", (((currentPage - 1) * pageSize) + rows.size()) + "");

							if (hasMore) {
								context.setParam("rows@next", appendPageParam(nextRowsToken, currentPage + 1));
							}
						}

						// Each kept record is committed on its own, after its fields are set and,
						// on the last record, after the paging values are set.
						context.commit();
					}
				}
			}
		}
	}

	/**
	 * Indicates whether the specified XPath element name should be included. (determines whether it's a fieldvalue)
	 */
	private static boolean isPlainElement(String elementName)
			throws DataException {
		// Drops the key/value columns that collectFieldIndexes handles and the mapper's
		// repeat-order bookkeeping column; all other names pass.
		return (!elementName.startsWith("fieldvalues_")
				&& !elementName.startsWith("details_")
				&& !elementName.equals("json:repeatelementorder"));
	}

	/**
	 * Builds a custom field specification from the record's fields whose names start with the given prefix.
	 */
	private static String buildCustomFieldSpec(DataRecord record, String prefix)
			throws DataException {
		// Collects every record key matching "<prefix>_*" and quotes each name and value as
		// "name":"value", skipping empty values. With no matching keys it returns an empty string.
		String[] customFields = record.matchKeys(prefix + "_*");
		StringBuffer fields = new StringBuffer();

		if (customFields.length > 0) {
			String[] customFieldValues = new String[customFields.length];

			for (int i = 0; i < customFields.length; i++) {
				customFieldValues[i] = record.getValue(customFields[i]);

				if (StringUtil.isEmpty(customFieldValues[i])) {
					continue;
				}

				fields.append(StringUtil.quote(customFields[i]) + ":" + StringUtil.quote(customFieldValues[i]));

				// The comma test looks at the index rather than at what was written, so it depends
				// on the position of the last key, not the last non-empty value.
				if (i != customFields.length - 1) {
					fields.append(",");
				}
			}

			fields.append("}");
		}

		return fields.toString();
	}

	/**
	 * Collects key-value field indexes from a record's list of mapped element(s)
	 */
	private static void collectFieldIndexes(HashMap mapIndexes, Vector fieldValueIndexes, Vector fieldIDIndexes)
			throws DataException {
		for (int g = 0; g < groupPrefixes.length; g++) {
			for (int u = 0; u < keySuffixes.length; u++) {
				// Probes numbered variants in order: "fieldvalues_id", then "fieldvalues_1_id",
				// "fieldvalues_2_id", and so on, stopping at the first missing key column.
				for (int i = 0; ; i++) {
					String prefix = groupPrefixes[g];

					if (i > 0)
						prefix += "_" + i;

					Object fieldIDIndex = mapIndexes.get(prefix + "_" + keySuffixes[u]);

					if (fieldIDIndex == null)
						break;

					Object fieldValueIndex = mapIndexes.get(prefix + "_value");

					// A key column with no matching "_value" column is skipped without ending the
					// scan, so later numbered pairs are still found.
					if (fieldValueIndex == null)
						continue;

					fieldValueIndexes.add(fieldValueIndex);
					fieldIDIndexes.add(fieldIDIndex);
				}
			}
		}
	}
}
