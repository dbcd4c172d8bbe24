/*
 * Three stores share one connection's settings: a timed in-memory map of query results, an
 * in-memory map of table columns, and the cache database, which every write and read opens and
 * closes again. columns() tries the column map first, then the sys_cachedcolumns table, then the
 * sys_tablecolumns script, and saves a fetched list back to the table and the map. store() and
 * load() move whole rows through write() and read(). setting() asks the connection on every call
 * and keeps no values here. cached, keep and columns are synchronized on the manager; store and
 * load are not.
 */
package DormeTo;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A connection's caching settings at work. The cache database is CacheConnection (with the JDBC
 * driver class CacheDriver), else a SQLite file at CacheLocation (eloqua-cache.db in the temp
 * folder when unset); each table is cached in a table of its name, its columns as text. AutoCache
 * writes the rows each SELECT reads there, replacing cached rows with the same key (all of them
 * for a table without a key); Offline answers SELECTs from there. CacheMetadata keeps the columns
 * read for a table. QueryCache=N reuses the result of the same query (text, parameters, max rows)
 * for N seconds.
 */
public class CacheManager {
	/**
	 * Cache table with one row per column attribute, under the columns TableName, ColumnIndex,
	 * Name and Value.
	 */
	private static final String METADATA = "sys_cachedcolumns";
	private final InternalConnection connection;
	/**
	 * Keyed case-insensitively by table name, so "Contacts" and "contacts" share an entry; entries
	 * are added only when CacheMetadata is true.
	 */
	private final Map<String, List<TokenResponse>> metadata = new TreeMap<String, List<TokenResponse>>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Maps a query key to a two-element array: the time it was stored in milliseconds (a Long),
	 * and a ListResultSet copy that holds no statement.
	 */
	private final Map<String, Object[]> queries = new HashMap<String, Object[]>();

	public CacheManager(InternalConnection connection) {
		this.connection = connection;
	}

	/**
	 * Missing settings read as empty and values are trimmed, so the comparisons below never see
	 * null.
	 */
	private String setting(String name) {
		String v = connection.getSetting(name);
		return v == null ? "" : v.trim();
	}

	public boolean offline() {
		return setting("Offline").equalsIgnoreCase("true");
	}

	/** A new result over the rows kept for the query, when it ran less than QueryCache seconds ago; else null. */
	public synchronized ListResultSet cached(String key, Statement statement) {
		Object[] kept = queries.get(key);
		// With 0 seconds, any kept entry fails the age test below, so nothing is returned.
		long seconds = StringUtil.parseLong(setting("QueryCache"), 0);
		// Example: with QueryCache=60 and an entry kept 30 s ago, 30000 < 60000, so a copy is
		// returned; from 60 s on the entry counts as expired.
		if (kept == null || System.currentTimeMillis() - (Long) kept[0] >= seconds * 1000)
			return null;
		ListResultSet rs = (ListResultSet) kept[1];
		// The row list is copied, so changes to the new result's list leave the kept one intact;
		// the row objects themselves are shared, and the new result is bound to the caller's
		// statement.
		return new ListResultSet(new ArrayList<TokenResponse>(rs.rows), rs.columns, statement);
	}

	public synchronized void keep(String key, ListResultSet result) {
		// Nothing is stored unless QueryCache is above 0; a later keep with the same key replaces
		// the entry and restarts its clock.
		if (StringUtil.parseLong(setting("QueryCache"), 0) > 0)
			queries.put(key, new Object[] { System.currentTimeMillis(),
					new ListResultSet(new ArrayList<TokenResponse>(result.rows), result.columns, null) });
	}

	/**
	 * The columns sys_tablecolumns gives for a table the catalog has no script for. CacheMetadata
	 * keeps them: in the cache database when CacheLocation or CacheConnection is set, else in
	 * memory. Offline takes only kept columns (none when there are none).
	 */
	public synchronized List<TokenResponse> columns(ScriptEngine engine, String table) throws ActionException, SQLException {
		boolean keep = setting("CacheMetadata").equalsIgnoreCase("true");
		boolean inDatabase = setting("CacheLocation").length() > 0 || setting("CacheConnection").length() > 0;
		List<TokenResponse> columns = metadata.get(table);
		// Parsed as (keep && inDatabase) || offline(), so Offline consults the cache database even
		// without CacheMetadata.
		if (columns == null && (keep && inDatabase || offline())) {
			// The TreeMap orders by ColumnIndex, so columns come back in their stored order
			// whatever order the rows are read in.
			Map<Integer, TokenResponse> byIndex = new TreeMap<Integer, TokenResponse>();
			for (TokenResponse a : read(METADATA, "TableName", table)) {
				// Rows that share a ColumnIndex are merged into one column; e.g. (0, Name, Id),
				// (0, datatype, int) and (1, Name, Email) rebuild two columns.
				Integer i = StringUtil.parseInt(a.get("ColumnIndex"), 0);
				if (!byIndex.containsKey(i))
					byIndex.put(i, new TokenResponse());
				byIndex.get(i).set(a.get("Name"), a.get("Value"));
			}
			// No stored rows gives null, so the script still runs below unless Offline is set.
			columns = byIndex.isEmpty() ? null : new ArrayList<TokenResponse>(byIndex.values());
		}
		// Offline never runs the script, so a table with no stored columns gets an empty list.
		if (columns == null && offline())
			columns = new ArrayList<TokenResponse>();
		if (columns == null) {
			TokenResponse input = new TokenResponse();
			input.set("TableName", table);
			// Only the rows of the script's result are used as the column list.
			columns = engine.run("sys_tablecolumns", "GET", input, null, connection.getItem()).rows;
			// Without CacheLocation or CacheConnection, the fetched columns stay in memory only.
			if (keep && inDatabase) {
				List<TokenResponse> attributes = new ArrayList<TokenResponse>();
				// The reverse of the read loop above: each column is flattened into one row per
				// attribute name, with its list position as ColumnIndex.
				for (int i = 0; i < columns.size(); i++)
					for (String name : columns.get(i).getNames()) {
						TokenResponse a = new TokenResponse();
						a.set("TableName", table);
						a.set("ColumnIndex", String.valueOf(i));
						a.set("Name", name);
						a.set("Value", columns.get(i).get(name));
						attributes.add(a);
					}
				// TableName is passed as the key, so the table's earlier attribute rows are
				// deleted before these are inserted.
				write(METADATA, new Vector<String>(java.util.Arrays.asList("TableName", "ColumnIndex", "Name", "Value")), "TableName", attributes);
			}
		}
		// Offline results, including an empty list, are kept as well, and later calls for the
		// table then skip the database and the script.
		if (keep)
			metadata.put(table, columns);
		return columns;
	}

	/** With AutoCache, writes the rows read from the table to the cache database. */
	public void store(String table, ColumnDefinition[] columns, ScriptInfo info, List<TokenResponse> rows) throws SQLException {
		// Nothing is written when AutoCache is off or when the result had no columns.
		if (!setting("AutoCache").equalsIgnoreCase("true") || columns.length == 0)
			return;
		String key = null;
		// The last column flagged IsKey wins; with none flagged the key stays null, and write
		// replaces the whole table.
		for (TokenResponse c : info.columns)
			if ("true".equalsIgnoreCase(c.get("IsKey")))
				key = c.get("ColumnName");
		Vector<String> names = new Vector<String>();
		// Only the result's own columns are written, in their order, so a cache table can hold a
		// subset of the table's columns.
		for (ColumnDefinition c : columns)
			names.add(c.name);
		write(table, names, key, rows);
	}

	/** The table's rows in the cache database (none when it was never cached). */
	public List<TokenResponse> load(String table) throws SQLException {
		// Without a column filter every row is read; a table never cached gives an empty list, not
		// an error.
		return read(table, null, null);
	}

	/**
	 * A new connection is opened on every call, and each caller closes it in its own finally.
	 */
	private Database open() throws SQLException {
		String driver = setting("CacheDriver");
		String url = setting("CacheConnection");
		// CacheConnection takes priority over CacheLocation; without it, CacheDriver is ignored
		// and the SQLite JDBC driver is used.
		if (url.length() == 0) {
			String location = setting("CacheLocation");
			if (location.length() == 0)
				location = new File(System.getProperty("java.io.tmpdir"), "eloqua-cache.db").getPath();
			driver = "org.sqlite.JDBC";
			url = "jdbc:sqlite:" + location;
		}
		try {
			Database db = SqlHelper.open(driver, url, new ConnectionConfig());
			db.connect();
			SqlHelper.applySqliteOptions(db);
			return db;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Writes rows to a cache table, after removing the cached rows with their key values (all rows when key is null). */
	private void write(String table, Vector<String> names, String key, List<TokenResponse> rows) throws SQLException {
		Database db = open();
		try {
			// With no key, every cached row is replaced, so the table is dropped and then
			// recreated with the current columns.
			if (key == null)
				SqlHelper.dropTable(db, table);
			if (!SqlHelper.tableExists(db, table))
				SqlHelper.createTable(db, names, table);
			else {
				// Columns the table gained since it was cached are added to it (the query reads only the
				// column names, no rows).
				db.prepare(SqlHelper.buildSelect(db, table, "1 = 0"), true);
				db.execute();
				ResultSetMetaData meta = db.getResults().getMetaData();
				Set<String> cached = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				// Labels are gathered case-insensitively, so a column that differs only in case is
				// not added a second time.
				for (int i = 1; i <= meta.getColumnCount(); i++)
					cached.add(meta.getColumnLabel(i));
				// ADD COLUMN names no type, and rows already cached hold null in the new column.
				for (String n : names)
					if (!cached.contains(n))
						SqlHelper.executeSql(db, "ALTER TABLE " + db.quoteIdentifier(table) + " ADD COLUMN " + db.quoteIdentifier(n));
			}
			// LinkedHashSet drops repeated key values, so each value is deleted once even when
			// many rows share it.
			Set<String> keys = new LinkedHashSet<String>();
			for (TokenResponse row : rows)
				if (key != null)
					keys.add(row.get(key));
			// All deletes run before any insert, so rows from this write are never removed by
			// their own key.
			for (String k : keys)
				SqlHelper.executeBatch(db, "DELETE FROM " + db.quoteIdentifier(table) + " WHERE " + db.quoteIdentifier(key) + " = ?",
						new Vector<Object>(Collections.singletonList(k)));
			// One INSERT text serves every row, and values are added in the order of names, which
			// the INSERT is built from.
			String insert = SqlHelper.buildInsert(db, table, names);
			for (TokenResponse row : rows) {
				Vector<Object> values = new Vector<Object>();
				for (String n : names)
					values.add(row.get(n));
				SqlHelper.executeBatch(db, insert, values);
			}
		} finally {
			// The connection is released even when a statement fails.
			SqlHelper.closeQuietly(db);
		}
	}

	/** A cache table's rows (those whose column equals value, when column is given); none when the table is not there. */
	private List<TokenResponse> read(String table, String column, String value) throws SQLException {
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		Database db = open();
		try {
			// A missing table means nothing was cached, and it reads as no rows.
			if (!SqlHelper.tableExists(db, table))
				return rows;
			// The value is bound as a VARCHAR parameter and not spliced into the SQL; only the
			// quoted column name goes into the text.
			db.prepare(SqlHelper.buildSelect(db, table, column == null ? null : db.quoteIdentifier(column) + " = ?"), true);
			if (column != null)
				db.addParameter(Types.VARCHAR, value);
			db.execute();
			ResultSet rs = db.getResults();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				TokenResponse row = new TokenResponse();
				// Null cells are left out, so the row has no entry for that column at all.
				for (int i = 1; i <= meta.getColumnCount(); i++)
					if (rs.getString(i) != null)
						row.set(meta.getColumnLabel(i), rs.getString(i));
				rows.add(row);
			}
		} finally {
			SqlHelper.closeQuietly(db);
		}
		return rows;
	}
}
