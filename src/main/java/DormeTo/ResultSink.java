/*
 * Collects what a script run produces: pushed rows in order, named tables of extra records, and
 * column definitions per table, all kept in insertion order. The DAV multistatus path reuses the
 * same object, calling beginResponse and then addResponse for each response, and adds property
 * rows either as flat rows through addBulkRow or as ResultRows reached through setCount and
 * getRow.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** What a script run gives back: the rows it pushed, and the named tables its ops added. */
public class ResultSink {
	public final List<TokenResponse> rows = new ArrayList<TokenResponse>();
	public final Map<String, List<TokenResponse>> tables = new LinkedHashMap<String, List<TokenResponse>>();
	public final Map<String, ColumnDefinition[]> tableColumns = new LinkedHashMap<String, ColumnDefinition[]>();

	public void push(TokenResponse row) {
		rows.add(row);
	}

	/**
	 * DAV multistatus replies (DavMultiStatusParser): in bulk mode one row per propstat, else one
	 * ResultRow per property and a "responses" table with each response's href and xml.
	 */
	public boolean isBulk;
	private final Vector namespaces = new Vector();

	/** Allocates the record of the next response. */
	public void beginResponse() {
		if (!isBulk)
			responses().add(new TokenResponse());
	}

	public void addResponse(String href, String xml) {
		// Writes into the last record of the responses table, so outside bulk mode beginResponse
		// must run first; on an empty table the index is -1 and get throws
		// IndexOutOfBoundsException.
		TokenResponse response = responses().get(responses().size() - 1);
		response.set("href", href);
		response.set("xml", xml);
	}

	private List<TokenResponse> responses() {
		// The responses table is created on first use, so it appears in tables only once a
		// response has been begun or addressed.
		if (!tables.containsKey("responses"))
			tables.put("responses", new ArrayList<TokenResponse>());
		return tables.get("responses");
	}

	public void addBulkRow(String href, String displayName, String language, String length, String type, String lastModified) {
		TokenResponse row = new TokenResponse();
		row.set("href", href);
		row.set("displayname", displayName);
		row.set("getcontentlanguage", language);
		row.set("getcontentlength", length);
		row.set("getcontenttype", type);
		row.set("getlastmodified", lastModified);
		push(row);
	}

	public int getCount() {
		return rows.size();
	}

	/** Grows the rows to count with empty ResultRows. */
	public void setCount(int count) {
		// Only grows the list; a smaller count leaves the existing rows in place.
		while (rows.size() < count)
			rows.add(new ResultRow());
	}

	public ResultRow getRow(int index) {
		// The cast holds only for rows added as ResultRow, such as those setCount makes; a plain
		// TokenResponse from push or addBulkRow throws ClassCastException.
		return (ResultRow) rows.get(index);
	}

	/** The NamespaceEntry of each namespace URI seen. */
	public Vector getNamespaces() {
		return namespaces;
	}
}
