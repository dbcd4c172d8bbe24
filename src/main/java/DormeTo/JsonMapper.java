/*
 * Turns a JSON reply into a table. parse walks the tree once and builds each row as an array
 * indexed by a column list that grows as new names appear. getRecords later turns each array into
 * a DataRecord over the final column list. Mappings, repeated paths and aggregate fields must be
 * set before parse runs. Each parse clears the rows and columns of the one before. getRecords
 * parses the stored response text itself when enabled and no parse has run yet.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON reply into records. Each element under a repeated path ("/elements", "/items") is
 * one record; with no repeated path the root is the one record. Mapped paths ("/total" ->
 * "__total__") become columns: paths under a repeated path are read from each element, the others
 * from the root and given to every record. With mapAll set, every other field of the element
 * becomes a column too: scalars as text, objects as JSON text, arrays as a Vector of the items'
 * JSON texts, and arrays of objects also as "name_child", "name_1_child", ... columns (so
 * fieldValues gives fieldvalues_id/fieldvalues_value). Column names are lower case and all records
 * share one column layout (absent values are null).
 */
public class JsonMapper {
	private final ActionContext context;
	private final Hashtable<String, String> mappings = new Hashtable<String, String>();
	private final ArrayList<String> repeatedPaths = new ArrayList<String>();
	/**
	 * Maps an aggregate path to the column name its whole value is stored under.
	 */
	private Hashtable aggregateFields = new Hashtable();
	private boolean mapAll;
	private boolean enabled;
	private boolean bulkPaging;
	private String text;
	private final ArrayList<String> columns = new ArrayList<String>();
	private final HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
	/**
	 * Stays null until the first parse, which is how getRecords tells that nothing was read yet.
	 */
	private ArrayList<Object[]> rows;

	public JsonMapper(ActionContext context) {
		this.context = context;
	}

	/**
	 * Replaces the mappings and repeated paths, while addMappings merges into them; in both,
	 * mapAll takes the value of the latest call.
	 */
	public void setMappings(Hashtable mappings, ArrayList<String> repeatedPaths, boolean mapAll) {
		this.mappings.clear();
		this.repeatedPaths.clear();
		addMappings(mappings, repeatedPaths, mapAll);
	}

	public void addMappings(Hashtable mappings, ArrayList repeatedPaths, boolean mapAll) {
		if (mappings != null)
			this.mappings.putAll(mappings);
		if (repeatedPaths != null)
			this.repeatedPaths.addAll(repeatedPaths);
		this.mapAll = mapAll;
	}

	/** Paths whose value is kept whole, as one text column (e.g. "/elements/htmlContent"). */
	public void setAggregateFields(Hashtable fields) {
		aggregateFields = fields == null ? new Hashtable() : fields;
	}

	/** The reply to read when the records are asked for (EntitySearch hands its response here). */
	public void setResponse(String text) {
		this.text = text;
	}

	/** When set, getRecords reads the text given to setResponse if parse was not called. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Bulk data pages: their paging values (hasMore, offset, ...) are root paths like any other. */
	public void setBulkPaging(boolean bulkPaging) {
		this.bulkPaging = bulkPaging;
	}

	/**
	 * rows and columns are reset before the text is tokenized, so a failed parse leaves an empty
	 * row list; getRecords then returns no records rather than null and does not parse again.
	 */
	public void parse(String json) throws DataException {
		rows = new ArrayList<Object[]>();
		columns.clear();
		columnIndexes.clear();
		Object root;
		try {
			root = new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			throw ErrorFactory.create("JSON", Messages.RESPONSE_PARSE_FAILED, new Object[] { e.getMessage() });
		}
		// Root values go to every record, so they are read once.
		HashMap<String, Object> rootValues = new HashMap<String, Object>();
		// A path is a root value only when it lies under no repeated path. Root values are keyed
		// by column name and read once, not once per element.
		for (String path : mappings.keySet())
			if (repeatedPathOf(path) == null)
				rootValues.put(mappings.get(path), convert(at(root, path)));
		// Parallel lists: each record's JSON node and the repeated path it came from, with ""
		// standing for the root.
		ArrayList<Object> bases = new ArrayList<Object>();
		ArrayList<String> basePaths = new ArrayList<String>();
		// The root becomes the one record only when no repeated paths are set. Repeated paths that
		// match nothing give zero records, not a root record.
		if (repeatedPaths.isEmpty()) {
			bases.add(root);
			basePaths.add("");
		}
		// An array under a repeated path gives one record per item, and an object gives one
		// record. A missing or scalar node gives none. Records follow the order of repeatedPaths,
		// then the array order.
		for (String path : repeatedPaths) {
			Object node = at(root, path);
			if (node instanceof JSONArray) {
				for (Object item : (JSONArray)node) {
					bases.add(item);
					basePaths.add(path);
				}
			} else if (node instanceof JSONObject) {
				bases.add(node);
				basePaths.add(path);
			}
		}
		// With no bases, no row is built, so not even the root columns get registered.
		for (int i = 0; i < bases.size(); i++) {
			HashMap<String, Object> record = new HashMap<String, Object>();
			// Root values go in first, so an element column with the same lower-cased name
			// overwrites them in that record.
			for (String name : rootValues.keySet())
				put(record, name, rootValues.get(name));
			String base = basePaths.get(i);
			// The path is cut to the part after the base, so "/elements/id" under base "/elements"
			// reads "/id" from each item. The root base skips this loop because its mapped paths
			// were all root values.
			for (String path : mappings.keySet())
				if (base.length() > 0 && base.equals(repeatedPathOf(path)))
					put(record, mappings.get(path), convert(at(bases.get(i), path.substring(base.length()))));
			for (Enumeration e = aggregateFields.keys(); e.hasMoreElements();) {
				String path = (String)e.nextElement();
				// With the root as base the prefix is "/", so every absolute aggregate path
				// matches. Non-string values are kept as their JSON text, not passed through
				// convert.
				if (path.startsWith(base + "/")) {
					Object value = at(bases.get(i), path.substring(base.length()));
					put(record, (String)aggregateFields.get(path), value == null || value == JSONObject.NULL ? null : value instanceof String ? value : value.toString());
				}
			}
			// mapFields runs last, so explicit mappings and aggregates keep their columns and are
			// not overwritten.
			if (mapAll && bases.get(i) instanceof JSONObject)
				mapFields((JSONObject)bases.get(i), record);
			// The array is sized to the columns known so far. Columns first seen in later records
			// fall beyond its end, and getRecords fills them with null.
			Object[] values = new Object[columns.size()];
			for (String name : record.keySet())
				values[columnIndexes.get(name)] = record.get(name);
			rows.add(values);
		}
	}

	/** One record per element read, in order; null before any reply was read. */
	public ArrayList<DataRecord> getRecords() throws DataException {
		// Builds fresh DataRecords from the cached rows on every call; every record gets every
		// column in first-seen order.
		if (rows == null && enabled && text != null)
			parse(text);
		if (rows == null)
			return null;
		ArrayList<DataRecord> records = new ArrayList<DataRecord>();
		for (Object[] values : rows) {
			DataRecord record = new DataRecord();
			for (int i = 0; i < columns.size(); i++)
				record.add(columns.get(i), i < values.length ? values[i] : null);
			records.add(record);
		}
		return records;
	}

	/**
	 * Returns the same records typed as TokenResponse, which DataRecord is.
	 */
	public ArrayList<TokenResponse> getResults() throws DataException {
		ArrayList<DataRecord> records = getRecords();
		return records == null ? null : new ArrayList<TokenResponse>(records);
	}

	/** Every field not yet mapped, under its lower-case name. */
	private void mapFields(JSONObject object, HashMap<String, Object> record) {
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			String name = key.toLowerCase();
			// A name already present, from a mapping, an aggregate or an earlier key differing
			// only in case, is skipped.
			if (record.containsKey(name))
				continue;
			Object value = object.opt(key);
			put(record, name, convert(value));
			if (value instanceof JSONArray) {
				JSONArray items = (JSONArray)value;
				for (int i = 0; i < items.length(); i++) {
					// Non-object items are skipped but still use up their index. For
					// [{id:1},{id:2}] under "fieldValues" this gives fieldvalues_id, then
					// fieldvalues_1_id.
					if (!(items.opt(i) instanceof JSONObject))
						continue;
					JSONObject item = items.getJSONObject(i);
					String prefix = i == 0 ? name + "_" : name + "_" + i + "_";
					for (Iterator<String> k = item.keys(); k.hasNext();) {
						String child = k.next();
						Object v = convert(item.opt(child));
						// A child array is stored as its JSON text rather than as a Vector.
						put(record, prefix + child.toLowerCase(), v instanceof Vector ? item.opt(child).toString() : v);
					}
				}
			}
		}
	}

	/**
	 * Lower-cases the name and, on its first appearance in this parse, gives it the next column
	 * index; later records reuse that index.
	 */
	private void put(HashMap<String, Object> record, String name, Object value) {
		name = name.toLowerCase();
		if (!columnIndexes.containsKey(name)) {
			columnIndexes.put(name, columns.size());
			columns.add(name);
		}
		record.put(name, value);
	}

	/**
	 * Returns the first repeated path that prefixes the path and is followed by "/".
	 * "/elements/id" gives "/elements", while "/elements" itself and "/elementsX" give null.
	 */
	private String repeatedPathOf(String path) {
		for (String repeated : repeatedPaths)
			if (path.startsWith(repeated + "/"))
				return repeated;
		return null;
	}

	/** The node at "/a/b" below node, or null. */
	private static Object at(Object node, String path) {
		// Empty segments from leading or doubled slashes are skipped, so "" or "/" returns the
		// node itself. Stepping into a non-object, arrays included, gives null, and opt gives null
		// for a missing key.
		for (String part : path.split("/")) {
			if (part.length() == 0)
				continue;
			if (!(node instanceof JSONObject))
				return null;
			node = ((JSONObject)node).opt(part);
		}
		return node;
	}

	/** Text for scalars and objects, a Vector of the items' JSON texts for arrays, null for null. */
	private static Object convert(Object value) {
		// JSON null and a missing value both become Java null.
		if (value == null || value == JSONObject.NULL)
			return null;
		if (value instanceof JSONArray) {
			Vector<String> items = new Vector<String>();
			for (Object item : (JSONArray)value)
				items.add(JSONObject.valueToString(item));
			return items;
		}
		// Numbers use the library's JSON number text. Booleans, strings and objects use toString,
		// which gives JSON text for objects.
		if (value instanceof Number)
			return JSONObject.numberToString((Number)value);
		return value.toString();
	}
}
