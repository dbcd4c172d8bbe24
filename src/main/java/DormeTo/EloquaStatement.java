/*
 * Runs SQL against Eloqua scripts as a JDBC CallableStatement. Each run parses the text and checks
 * parameters and the read-only rule. It then builds _input from the statement, runs the table's or
 * procedure's script (or sys_data) through ScriptEngine, following pages, and filters, sorts,
 * pages and projects the rows into a ListResultSet. SELECT results are cached on the connection
 * under maxRows, the SQL and the parameter values. One case-insensitive parameter map serves every
 * setter and every run, and the last run's output stays in result, updateCount and generatedKeys
 * until the next run.
 */
package DormeTo;

import cdata.jdbc.eloqua.EloquaConnection;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The driver's statement, prepared statement and callable statement. A statement is parsed
 * (QueryParser), then the script of its table (TABLE.RSD) or procedure (PROC.RSB) runs with GET
 * (SELECT, EXEC), POST (INSERT), MERGE (UPDATE) or DELETE. _input holds the statement's values:
 * the WHERE "column = value" pairs joined by AND, the INSERT/UPDATE column values, the procedure
 * parameters. _query answers through EloquaQueryBuilder; _connection is the connection's item.
 * What the script's ops did not take from _query (criteria, order, limit) is applied to the rows
 * here. Parameters are "?" (by position) and "@name" (by position, or by name on a callable
 * statement).
 */
public class EloquaStatement implements CallableStatement {
	private final EloquaConnection connection;
	/**
	 * Gives access to the cache, the log and the script item shared by all statements of the
	 * connection.
	 */
	private final InternalConnection internal;
	private final String sql;
	private final Map<String, Object> parameters = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Parsed once from sql at construction; null for a Statement made without SQL.
	 */
	private Query prepared;
	private ListResultSet result;
	private ListResultSet generatedKeys;
	/**
	 * -1 when the last run gave a result set or nothing has run.
	 */
	private int updateCount = -1;
	/**
	 * 0 means no limit; applied after the SQL limit, and part of the cache key.
	 */
	private int maxRows;
	private int queryTimeout;
	private int fetchSize;
	/**
	 * Set by close(); run and set check it first.
	 */
	private boolean closed;

	public EloquaStatement(EloquaConnection connection, String sql) throws SQLException {
		this.connection = connection;
		this.internal = connection.internalConnection;
		this.sql = sql;
		// Parsing here makes bad SQL fail at prepare time rather than at execute.
		if (sql != null)
			prepared = parse(sql);
	}

	private static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this driver.");
	}

	private static Query parse(String sql) throws SQLException {
		try {
			// Only the Query is kept from what the parser returns.
			return QueryParser.parse(sql).query;
		} catch (ActionException e) {
			// Parse errors keep their message and are chained as the cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("The statement is closed.");
	}

	/** Runs the statement; true when it gave a result set, false for an update count. */
	private boolean run(Query query, String text) throws SQLException {
		checkOpen();
		// Earlier outputs are cleared first, so a run that fails leaves no stale result, count or
		// keys.
		result = null;
		generatedKeys = null;
		updateCount = -1;
		try {
			// Every named parameter must be set, except for EXEC, where unset variables are
			// resolved as procedure inputs below. Example: WHERE Id = @id fails here when @id was
			// never set.
			if (!query.kind.equals("EXEC"))
				for (String p : query.parameterNames)
					if (!parameters.containsKey(p))
						throw new SQLException("No value was set for the parameter " + p + ".");
			SelectStatement select = query.getSelect();
			// JOIN is refused, since one script runs for one table.
			if (!select.joins.isEmpty())
				throw Messages.createException("SqlParser", Messages.KEYWORD_UNSUPPORTED, "JOIN");
			// Readonly: writes and the procedures that create or delete on Eloqua are refused.
			if (connection.isReadOnly() && (query.kind.equals("EXEC") ? select.table.matches("(?i)(create|delete|update|insert).*")
					: !query.kind.equals("SELECT")))
				throw new SQLException("The connection is read-only (Readonly=true): " + query.kind + " on " + select.table + " is refused.");
			boolean reading = query.kind.equals("SELECT");
			// The key joins maxRows, the SQL text and the parameter map's text, such as "0 SELECT
			// * FROM Contact {@id=5}", so the same SQL with other values or another maxRows is
			// cached apart.
			String key = maxRows + " " + text + " " + parameters;
			// A cache hit returns before any script runs; only SELECT reads this cache.
			if (reading && (result = internal.cache.cached(key, this)) != null)
				return true;
			List<Option> options = new ArrayList<Option>();
			// Each parameter becomes an Option, so scripts and text() can find it by name.
			for (Map.Entry<String, Object> p : parameters.entrySet())
				options.add(new Option(p.getKey(), p.getValue()));
			ScriptEngine engine = new ScriptEngine(RsdCatalog.forService("Eloqua"), internal);
			// A table with no script of its own gets an empty ScriptInfo, whose columns are filled
			// from the cache below.
			ScriptInfo info = engine.getScript(select.table) == null ? new ScriptInfo() : engine.getInfo(select.table);

			TokenResponse input = new TokenResponse();
			String method = "GET";
			if (query.kind.equals("EXEC")) {
				// EXEC values bind to names by position: the listed column names first, else the
				// script's declared inputs; a value beyond both has no name and is dropped.
				for (int i = 0; i < query.values.size(); i++) {
					String name = i < query.columnNames.size() ? query.columnNames.get(i)
							: i < info.inputs.size() ? info.inputs.get(i).get("name") : null;
					Token v = query.values.get(i);
					// An unset variable is replaced by a variable named after the input, so a
					// parameter set under that input's name is used instead.
					if (name != null && v.isVariable() && !parameters.containsKey(v.text))
						v = new Token("@" + name, ValueType.Identifier);
					// A value that resolves to null leaves the input unset.
					if (name != null && text(v, options) != null)
						input.set(name, text(v, options));
				}
			} else {
				// UPDATE runs the script's MERGE block; any other kind reaching here reads with
				// GET.
				method = query.kind.equals("INSERT") ? "POST" : query.kind.equals("UPDATE") ? "MERGE" : query.kind.equals("DELETE") ? "DELETE" : "GET";
				// Example: UPDATE Contact SET Name='A' WHERE Id=5 puts Id=5 and Name=A in _input
				// for a MERGE.
				keyValues(select.where, input, options);
				for (int i = 0; i < query.columnNames.size(); i++)
					input.set(query.columnNames.get(i), text(query.values.get(i), options));
			}

			// The Eloqua tables the catalog has no script for (Contact, Campaign, Custom_...), and writes
			// a table's script has no block for, go through sys_data; sys_tablecolumns gives the columns.
			String script = select.table;
			// sys_data runs when the table has no script, or when a write finds no block for its
			// method in the table's script; EXEC always runs its own script.
			if (!query.kind.equals("EXEC") && (engine.getScript(script) == null || !method.equals("GET") && !engine.hasMethod(script, method))) {
				script = "sys_data";
				// sys_data learns the table from the script's title when there is one, else from
				// the SQL name.
				input.set("Table", engine.getScript(select.table) != null ? info.title : select.table);
				if (engine.getScript(select.table) == null) {
					// Cached columns are copied to the name and datatype keys that columnsOf and
					// definition read.
					for (TokenResponse c : internal.cache.columns(engine, select.table)) {
						c.set("name", c.get("ColumnName"));
						c.set("datatype", c.get("SystemDataType"));
						info.columns.add(c);
					}
				}
			}
			// Gives EloquaQueryBuilder the query, the columns, the inputs and the parameter
			// options.
			final QueryContext context = new QueryContext(query, info.columns, options);
			context.inputs = info.inputs;
			final EloquaQueryBuilder builder = new EloquaQueryBuilder();
			// Records, lower-cased, each query value the script asked for; later steps skip
			// filtering, sorting or paging that the script took on.
			final Set<String> taken = new HashSet<String>();
			// The _query item: each lookup records its name and is answered by the builder; only
			// index 0 has a value.
			TokenResponse queryItem = new TokenResponse() {
				@Override
				public String getParameter(String name, int i) {
					taken.add(name.toLowerCase());
					return i == 0 ? builder.getValue(name, context) : null;
				}
			};
			// Offline applies only to SELECT: rows come from the cache instead of from Eloqua.
			boolean offline = reading && internal.cache.offline();
			List<TokenResponse> rows = offline ? internal.cache.load(select.table)
					: engine.run(script, method, input, queryItem, internal.getItem()).rows;
			// While Eloqua has more, the last row of a page carries rows@next: the script runs for it.
			for (List<TokenResponse> page = rows; method.equals("GET") && !page.isEmpty() && page.get(page.size() - 1).get("rows@next") != null;) {
				// The marker from the last row of the newest page goes back as input; each page is
				// appended to rows, and only the newest page is checked for a further marker.
				input.set("rows@next", page.get(page.size() - 1).get("rows@next"));
				rows.addAll(page = engine.run(script, method, input, queryItem, internal.getItem()).rows);
			}
			// Values an op names by internal name (a custom field's id) are given under the column's name.
			for (TokenResponse row : rows)
				for (TokenResponse c : info.columns)
					if (c.get("internalcolumnname") != null && row.get(c.get("ColumnName")) == null)
						row.set(c.get("ColumnName"), row.get(c.get("internalcolumnname")));
			// Only fresh online reads refresh the cached table; offline loads are never written
			// back.
			if (reading && !offline)
				internal.cache.store(select.table, columnsOf(rows, info.columns), info, rows);

			if (!query.kind.equals("SELECT") && !query.kind.equals("EXEC")) {
				// For writes the count is the number of rows the script emitted, and those same
				// rows become getGeneratedKeys.
				updateCount = rows.size();
				generatedKeys = new ListResultSet(rows, columnsOf(rows, info.columns), this);
				return false;
			}
			// Rows are filtered here only when the script took neither criteria nor bulkcriteria,
			// since a script that took one received the WHERE through the builder.
			if (select.where != null && !taken.contains("criteria") && !taken.contains("bulkcriteria"))
				for (int i = rows.size() - 1; i >= 0; i--)
					if (!test(select.where, rows.get(i), info, options))
						rows.remove(i);
			if (!taken.contains("eloquaorderby"))
				order(rows, query);
			if (!taken.contains("limit")) {
				// Example: offset 10 and limit 5 on 12 rows keep rows 10 and 11; limit -1 keeps
				// everything after the offset; an offset past the end gives no rows.
				int offset = StringUtil.parseInt(builder.getValue("offset", context), 0);
				int limit = StringUtil.parseInt(builder.getValue("limit", context), -1);
				rows = new ArrayList<TokenResponse>(rows.subList(Math.min(offset, rows.size()),
						limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit)));
			}
			// maxRows cuts after the SQL limit, so the smaller of the two applies.
			if (maxRows > 0 && rows.size() > maxRows)
				rows = new ArrayList<TokenResponse>(rows.subList(0, maxRows));
			// EXEC returns every value the script pushed under its declared outputs; other reads
			// go through the select list.
			if (query.kind.equals("EXEC"))
				result = new ListResultSet(rows, columnsOf(rows, info.outputs), this);
			else
				result = project(rows, select, info, options);
			// Kept under the key computed before the run, so the same SQL with the same values and
			// maxRows is served from the cache.
			if (reading)
				internal.cache.keep(key, result);
			return true;
		} catch (ActionException e) {
			// Script failures surface as SQLException with the ActionException as cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** A value as text: a variable's parameter, NULL as null, a literal's text. */
	private static String text(Token v, List<Option> options) {
		if (v.isVariable()) {
			Option o = ConnectionStringParser.findByName(options, v.text);
			// An unset parameter and a null value both give null, which callers treat as NULL.
			return o == null || o.value == null ? null : o.value.toString();
		}
		return v.type == ValueType.Null ? null : v.text;
	}

	/** The "column = value" comparisons joined by AND go to _input. */
	private static void keyValues(Condition c, TokenResponse input, List<Option> options) {
		// Only AND is descended; under OR nothing is taken, since no single value is implied.
		if (c instanceof BinaryCondition && ((BinaryCondition) c).operator == BinaryCondition.Operator.And) {
			keyValues(((BinaryCondition) c).left, input, options);
			keyValues(((BinaryCondition) c).right, input, options);
		} else if (c instanceof Comparison && ((Comparison) c).operator.equals("=")) {
			String v = text(((Comparison) c).value, options);
			// A NULL value is never put in _input.
			if (v != null)
				input.set(((Comparison) c).column.name, v);
		}
	}

	/** The SQL type of an xs:type. */
	static int sqlType(String xsType) {
		// Matching ignores case, and null or unknown types give VARCHAR. Example: "dateTime" and
		// "date" give TIMESTAMP, "string" gives VARCHAR.
		String t = xsType == null ? "" : xsType.toLowerCase();
		if (t.equals("int") || t.equals("integer"))
			return Types.INTEGER;
		if (t.equals("long"))
			return Types.BIGINT;
		if (t.equals("double") || t.equals("float"))
			return Types.DOUBLE;
		if (t.equals("decimal"))
			return Types.DECIMAL;
		if (t.equals("boolean") || t.equals("bool"))
			return Types.BOOLEAN;
		if (t.startsWith("date") || t.equals("time"))
			return Types.TIMESTAMP;
		return Types.VARCHAR;
	}

	private static ColumnDefinition definition(String name, TokenResponse info) {
		// 2000 is the size used when info gives none.
		int size = StringUtil.parseInt(info == null ? null : info.get("columnsize"), 2000);
		return new ColumnDefinition(name, size, sqlType(info == null ? null : info.get("datatype")));
	}

	static TokenResponse find(List<TokenResponse> list, String name) {
		// Compares against ColumnName when present, else name, ignoring case; the first match
		// wins.
		for (TokenResponse t : list)
			if (name.equalsIgnoreCase(t.get("ColumnName") != null ? t.get("ColumnName") : t.get("name")))
				return t;
		return null;
	}

	/** The listed columns (outputs or attrs); when there are none, the names the rows carry. */
	private static ColumnDefinition[] columnsOf(List<TokenResponse> rows, List<TokenResponse> listed) {
		List<ColumnDefinition> defs = new ArrayList<ColumnDefinition>();
		Set<String> names = new HashSet<String>();
		for (TokenResponse t : listed)
			if (t.get("name") != null && !t.get("name").contains("*") && names.add(t.get("name").toLowerCase()))
				defs.add(definition(t.get("name"), t));
		// The rows' own names are used, in first-seen order, only when no listed column remains.
		if (defs.isEmpty())
			for (TokenResponse row : rows)
				for (String name : row.getNames())
					if (names.add(name.toLowerCase()))
						defs.add(definition(name, null));
		return defs.toArray(new ColumnDefinition[defs.size()]);
	}

	/** The rows under the select list: its columns (every column for "*"), aliases and functions. */
	private ListResultSet project(List<TokenResponse> rows, SelectStatement select, ScriptInfo info, List<Option> options) {
		List<ColumnExpression> exprs = new ArrayList<ColumnExpression>();
		for (ColumnExpression c : select.columns)
			if (!c.name.equals("*") || c.function != null)
				exprs.add(c);
			else
				for (ColumnDefinition d : columnsOf(rows, info.columns))
					exprs.add(new ColumnExpression(d.name, null));
		ColumnDefinition[] defs = new ColumnDefinition[exprs.size()];
		for (int i = 0; i < defs.length; i++) {
			ColumnExpression c = exprs.get(i);
			// Function results are VARCHAR of size 2000; plain columns take their type and size
			// from the script's column info.
			defs[i] = c.function != null ? new ColumnDefinition(c.localName, 2000, Types.VARCHAR)
					: definition(c.localName, find(info.columns, c.externalName));
		}
		List<TokenResponse> out = new ArrayList<TokenResponse>();
		for (TokenResponse row : rows) {
			TokenResponse r = new TokenResponse();
			for (int i = 0; i < defs.length; i++) {
				ColumnExpression c = exprs.get(i);
				if (c.function == null) {
					// A plain column copies the row's value under its external name to the output
					// name.
					r.set(defs[i].name, row.get(c.externalName));
					continue;
				}
				String[] args = new String[c.arguments.size()];
				for (int a = 0; a < args.length; a++) {
					Token t = c.arguments.get(a);
					// A bare identifier argument reads the row's column; variables and literals go
					// through text().
					args[a] = t.type == ValueType.Identifier && !t.isVariable() ? row.get(t.text) : text(t, options);
				}
				r.set(defs[i].name, c.function.evaluate(args));
			}
			out.add(r);
		}
		return new ListResultSet(out, defs, this);
	}

	/** Numbers by value, other text ignoring case; null before any value. */
	private static int compare(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try {
			// Both values must parse as numbers: "10" is above "9" here, while "10" against "x"
			// falls back to text order.
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/**
	 * Whether a row meets the condition. A comparison on a name that is only an input of the
	 * script (not one of its columns) was handed to the script in _input, and holds.
	 */
	private static boolean test(Condition c, TokenResponse row, ScriptInfo info, List<Option> options) {
		if (c instanceof BinaryCondition) {
			BinaryCondition b = (BinaryCondition) c;
			boolean left = test(b.left, row, info, options);
			// Short circuit: AND stops on false and OR on true, returning that side's result.
			if (b.operator == BinaryCondition.Operator.And ? !left : left)
				return left;
			return test(b.right, row, info, options);
		}
		Comparison cmp = (Comparison) c;
		String name = cmp.column.name;
		if (find(info.columns, name) == null && (find(info.inputs, name) != null || find(info.inputs, "*") != null))
			return true;
		String v = row.get(name);
		String op = cmp.operator;
		// "IS" means IS NULL; any longer IS form is taken as IS NOT NULL.
		if (op.startsWith("IS"))
			return (v == null) == op.equals("IS");
		// Every other comparison on a missing value is false.
		if (v == null)
			return false;
		if (op.equals("IN")) {
			ExpressionList list = (ExpressionList) cmp.value;
			for (int i = 0; i < list.size(); i++)
				if (compare(v, text(list.get(i), options)) == 0)
					return true;
			return false;
		}
		String lit = text(cmp.value, options);
		if (op.equals("LIKE"))
			return lit != null && v.toLowerCase().matches(java.util.regex.Pattern.quote(lit.toLowerCase())
					.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
		int r = compare(v, lit);
		// Any operator not listed, such as <>, is taken as not equal.
		return op.equals("=") ? r == 0 : op.equals("<") ? r < 0 : op.equals(">") ? r > 0 : op.equals("<=") ? r <= 0
				: op.equals(">=") ? r >= 0 : r != 0;
	}

	private static void order(List<TokenResponse> rows, final Query query) {
		final List<OrderByItem> items = query.orderInfo.items;
		// Without ORDER BY the script's row order is kept.
		if (items.isEmpty())
			return;
		Collections.sort(rows, new Comparator<TokenResponse>() {
			public int compare(TokenResponse a, TokenResponse b) {
				for (OrderByItem item : items) {
					// Each item's column is resolved to a row name through orderInfo.
					String name = query.orderInfo.resolveColumn(query.getSelect().table, item.column);
					int r = EloquaStatement.compare(a.get(name), b.get(name));
					if (r != 0)
						return item.direction == SortOrder.Desc ? -r : r;
				}
				return 0;
			}
		});
	}

	private boolean runSql(String sql) throws SQLException {
		// The text is logged before parsing, so SQL that fails to parse is still logged.
		internal.log("Execute: [" + sql + "]", 5);
		return run(parse(sql), sql);
	}

	private Query preparedQuery() throws SQLException {
		// A Statement made without SQL has no prepared query, so the no-argument execute forms
		// fail.
		if (prepared == null)
			throw new SQLException("The statement has no SQL of its own.");
		internal.log("Execute: [" + sql + "]", 5);
		return prepared;
	}

	public boolean execute(String sql) throws SQLException { return runSql(sql); }
	public ResultSet executeQuery(String sql) throws SQLException {
		// The statement has already run when this check fails, so a write sent through
		// executeQuery still takes effect.
		if (!runSql(sql))
			throw new SQLException("The statement gave no result set.");
		return result;
	}
	public int executeUpdate(String sql) throws SQLException {
		// A query sent here still runs before the error.
		if (runSql(sql))
			throw new SQLException("The statement gave a result set, not an update count.");
		return updateCount;
	}
	public boolean execute() throws SQLException { return run(preparedQuery(), sql); }
	public ResultSet executeQuery() throws SQLException {
		if (!run(preparedQuery(), sql))
			throw new SQLException("The statement gave no result set.");
		return result;
	}
	public int executeUpdate() throws SQLException {
		if (run(preparedQuery(), sql))
			throw new SQLException("The statement gave a result set, not an update count.");
		return updateCount;
	}
	/**
	 * The key hints are ignored; after any write, getGeneratedKeys gives the emitted rows.
	 */
	public boolean execute(String sql, int keys) throws SQLException { return execute(sql); }
	public boolean execute(String sql, int[] columns) throws SQLException { return execute(sql); }
	public boolean execute(String sql, String[] columns) throws SQLException { return execute(sql); }
	public int executeUpdate(String sql, int keys) throws SQLException { return executeUpdate(sql); }
	public int executeUpdate(String sql, int[] columns) throws SQLException { return executeUpdate(sql); }
	public int executeUpdate(String sql, String[] columns) throws SQLException { return executeUpdate(sql); }
	public ResultSet getResultSet() throws SQLException { return result; }
	public int getUpdateCount() throws SQLException { return updateCount; }
	/**
	 * There is only one result per run: this clears it and reports that no more follow.
	 */
	public boolean getMoreResults() throws SQLException { result = null; updateCount = -1; return false; }
	public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }
	/** The rows an INSERT, UPDATE or DELETE script pushed (the Id it wrote). */
	public ResultSet getGeneratedKeys() throws SQLException { return generatedKeys; }
	/**
	 * Null after a write or before any run.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return result == null ? null : result.getMetaData(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	/**
	 * Only sets the flag; result and parameters are left as they are.
	 */
	public void close() throws SQLException { closed = true; }
	public boolean isClosed() throws SQLException { return closed; }
	public Connection getConnection() throws SQLException { return connection; }
	public int getMaxRows() throws SQLException { return maxRows; }
	public void setMaxRows(int max) throws SQLException { maxRows = max; }
	public int getQueryTimeout() throws SQLException { return queryTimeout; }
	public void setQueryTimeout(int seconds) throws SQLException { queryTimeout = seconds; }
	public int getFetchSize() throws SQLException { return fetchSize; }
	public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }
	public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
	public void setFetchDirection(int direction) throws SQLException { }
	public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
	/**
	 * Reports a scrollable type, matching the list-backed ListResultSet.
	 */
	public int getResultSetType() throws SQLException { return ResultSet.TYPE_SCROLL_INSENSITIVE; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }
	public void setEscapeProcessing(boolean enable) throws SQLException { }
	public int getMaxFieldSize() throws SQLException { return 0; }
	public void setMaxFieldSize(int max) throws SQLException { }
	public void setCursorName(String name) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public void setPoolable(boolean poolable) throws SQLException { }
	public boolean isPoolable() throws SQLException { return false; }
	public void closeOnCompletion() throws SQLException { }
	public boolean isCloseOnCompletion() throws SQLException { return false; }
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this statement itself can be unwrapped; no wrapped object is exposed.
		if (!iface.isInstance(this))
			throw new SQLException("Not a wrapper for " + iface.getName());
		return iface.cast(this);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	/** Parameter i (from 1) of the statement's variables, or a name ("@" added when missing). */
	private void set(Object key, Object value) throws SQLException {
		checkOpen();
		String name;
		if (key instanceof Integer) {
			int i = (Integer) key;
			// Index keys are 1-based over the parsed parameter names: index 2 stores under the
			// second name, and any index outside them is refused.
			if (prepared == null || i < 1 || i > prepared.parameterNames.size())
				throw new SQLException("Parameter index out of range: " + i);
			name = prepared.parameterNames.get(i - 1);
		} else
			name = ((String) key).startsWith("@") ? (String) key : "@" + key;
		parameters.put(name, value);
	}

	public void clearParameters() throws SQLException { parameters.clear(); }
	/**
	 * The SQL type is ignored; a null value is stored, and text() reads it as NULL.
	 */
	public void setNull(int i, int type) throws SQLException { set(i, null); }
	public void setNull(String n, int type) throws SQLException { set(n, null); }
	public void setObject(int i, Object v, int type) throws SQLException { set(i, v); }
	public void setObject(String n, Object v, int type) throws SQLException { set(n, v); }

	/** A callable statement's outputs: the first row its procedure pushed. */
	private ListResultSet out() throws SQLException {
		// first() moves to row one on every read, so outputs can be read in any order.
		if (result == null || !result.first())
			throw new SQLException("The procedure gave no output row.");
		return result;
	}

	/**
	 * No registration is needed: every output is read from the procedure's first row by index or
	 * name.
	 */
	public void registerOutParameter(int i, int type) throws SQLException { }
	public void registerOutParameter(int i, int type, int scale) throws SQLException { }
	public void registerOutParameter(int i, int type, String typeName) throws SQLException { }
	public void registerOutParameter(String n, int type) throws SQLException { }
	public void registerOutParameter(String n, int type, int scale) throws SQLException { }
	public void registerOutParameter(String n, int type, String typeName) throws SQLException { }
	/**
	 * Reflects the last getter, which read the output row.
	 */
	public boolean wasNull() throws SQLException { return out().wasNull(); }

	// Generated by the interface: the setters store the value, the getters read the output row.
	public String getString(int a) throws SQLException { return out().getString(a); }
	public boolean getBoolean(int a) throws SQLException { return out().getBoolean(a); }
	public byte getByte(int a) throws SQLException { return out().getByte(a); }
	public short getShort(int a) throws SQLException { return out().getShort(a); }
	public int getInt(int a) throws SQLException { return out().getInt(a); }
	public long getLong(int a) throws SQLException { return out().getLong(a); }
	public float getFloat(int a) throws SQLException { return out().getFloat(a); }
	public double getDouble(int a) throws SQLException { return out().getDouble(a); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { return out().getBigDecimal(a, b); }
	public byte[] getBytes(int a) throws SQLException { return out().getBytes(a); }
	public Date getDate(int a) throws SQLException { return out().getDate(a); }
	public Time getTime(int a) throws SQLException { return out().getTime(a); }
	public Timestamp getTimestamp(int a) throws SQLException { return out().getTimestamp(a); }
	public Object getObject(int a) throws SQLException { return out().getObject(a); }
	public BigDecimal getBigDecimal(int a) throws SQLException { return out().getBigDecimal(a); }
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { return out().getObject(a, b); }
	public Ref getRef(int a) throws SQLException { return out().getRef(a); }
	public Blob getBlob(int a) throws SQLException { return out().getBlob(a); }
	public Clob getClob(int a) throws SQLException { return out().getClob(a); }
	public Array getArray(int a) throws SQLException { return out().getArray(a); }
	public Date getDate(int a, Calendar b) throws SQLException { return out().getDate(a, b); }
	public Time getTime(int a, Calendar b) throws SQLException { return out().getTime(a, b); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { return out().getTimestamp(a, b); }
	public URL getURL(int a) throws SQLException { return out().getURL(a); }
	public void setURL(String a, URL b) throws SQLException { set(a, b); }
	public void setBoolean(String a, boolean b) throws SQLException { set(a, b); }
	public void setByte(String a, byte b) throws SQLException { set(a, b); }
	public void setShort(String a, short b) throws SQLException { set(a, b); }
	public void setInt(String a, int b) throws SQLException { set(a, b); }
	public void setLong(String a, long b) throws SQLException { set(a, b); }
	public void setFloat(String a, float b) throws SQLException { set(a, b); }
	public void setDouble(String a, double b) throws SQLException { set(a, b); }
	public void setBigDecimal(String a, BigDecimal b) throws SQLException { set(a, b); }
	public void setString(String a, String b) throws SQLException { set(a, b); }
	public void setBytes(String a, byte[] b) throws SQLException { set(a, b); }
	public void setDate(String a, Date b) throws SQLException { set(a, b); }
	public void setTime(String a, Time b) throws SQLException { set(a, b); }
	public void setTimestamp(String a, Timestamp b) throws SQLException { set(a, b); }
	/**
	 * Stream and reader setters are refused rather than read into a value.
	 */
	public void setAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setObject(String a, Object b, int c, int d) throws SQLException { set(a, b); }
	public void setObject(String a, Object b) throws SQLException { set(a, b); }
	public void setCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void setDate(String a, Date b, Calendar c) throws SQLException { set(a, b); }
	public void setTime(String a, Time b, Calendar c) throws SQLException { set(a, b); }
	public void setTimestamp(String a, Timestamp b, Calendar c) throws SQLException { set(a, b); }
	public void setNull(String a, int b, String c) throws SQLException { set(a, null); }
	public String getString(String a) throws SQLException { return out().getString(a); }
	public boolean getBoolean(String a) throws SQLException { return out().getBoolean(a); }
	public byte getByte(String a) throws SQLException { return out().getByte(a); }
	public short getShort(String a) throws SQLException { return out().getShort(a); }
	public int getInt(String a) throws SQLException { return out().getInt(a); }
	public long getLong(String a) throws SQLException { return out().getLong(a); }
	public float getFloat(String a) throws SQLException { return out().getFloat(a); }
	public double getDouble(String a) throws SQLException { return out().getDouble(a); }
	public byte[] getBytes(String a) throws SQLException { return out().getBytes(a); }
	public Date getDate(String a) throws SQLException { return out().getDate(a); }
	public Time getTime(String a) throws SQLException { return out().getTime(a); }
	public Timestamp getTimestamp(String a) throws SQLException { return out().getTimestamp(a); }
	public Object getObject(String a) throws SQLException { return out().getObject(a); }
	public BigDecimal getBigDecimal(String a) throws SQLException { return out().getBigDecimal(a); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { return out().getObject(a, b); }
	public Ref getRef(String a) throws SQLException { return out().getRef(a); }
	public Blob getBlob(String a) throws SQLException { return out().getBlob(a); }
	public Clob getClob(String a) throws SQLException { return out().getClob(a); }
	public Array getArray(String a) throws SQLException { return out().getArray(a); }
	public Date getDate(String a, Calendar b) throws SQLException { return out().getDate(a, b); }
	public Time getTime(String a, Calendar b) throws SQLException { return out().getTime(a, b); }
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { return out().getTimestamp(a, b); }
	public URL getURL(String a) throws SQLException { return out().getURL(a); }
	public RowId getRowId(int a) throws SQLException { return out().getRowId(a); }
	public RowId getRowId(String a) throws SQLException { return out().getRowId(a); }
	public void setRowId(String a, RowId b) throws SQLException { set(a, b); }
	public void setNString(String a, String b) throws SQLException { set(a, b); }
	public void setNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(String a, NClob b) throws SQLException { set(a, b); }
	public void setClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { return out().getNClob(a); }
	public NClob getNClob(String a) throws SQLException { return out().getNClob(a); }
	public void setSQLXML(String a, SQLXML b) throws SQLException { set(a, b); }
	public SQLXML getSQLXML(int a) throws SQLException { return out().getSQLXML(a); }
	public SQLXML getSQLXML(String a) throws SQLException { return out().getSQLXML(a); }
	public String getNString(int a) throws SQLException { return out().getNString(a); }
	public String getNString(String a) throws SQLException { return out().getNString(a); }
	public Reader getNCharacterStream(int a) throws SQLException { return out().getNCharacterStream(a); }
	public Reader getNCharacterStream(String a) throws SQLException { return out().getNCharacterStream(a); }
	public Reader getCharacterStream(int a) throws SQLException { return out().getCharacterStream(a); }
	public Reader getCharacterStream(String a) throws SQLException { return out().getCharacterStream(a); }
	public void setBlob(String a, Blob b) throws SQLException { set(a, b); }
	public void setClob(String a, Clob b) throws SQLException { set(a, b); }
	public void setAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void setBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void setNClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public <T> T getObject(int a, Class<T> b) throws SQLException { return out().getObject(a, b); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { return out().getObject(a, b); }
	public void setBoolean(int a, boolean b) throws SQLException { set(a, b); }
	public void setByte(int a, byte b) throws SQLException { set(a, b); }
	public void setShort(int a, short b) throws SQLException { set(a, b); }
	public void setInt(int a, int b) throws SQLException { set(a, b); }
	public void setLong(int a, long b) throws SQLException { set(a, b); }
	public void setFloat(int a, float b) throws SQLException { set(a, b); }
	public void setDouble(int a, double b) throws SQLException { set(a, b); }
	public void setBigDecimal(int a, BigDecimal b) throws SQLException { set(a, b); }
	public void setString(int a, String b) throws SQLException { set(a, b); }
	public void setBytes(int a, byte[] b) throws SQLException { set(a, b); }
	public void setDate(int a, Date b) throws SQLException { set(a, b); }
	public void setTime(int a, Time b) throws SQLException { set(a, b); }
	public void setTimestamp(int a, Timestamp b) throws SQLException { set(a, b); }
	public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setObject(int a, Object b) throws SQLException { set(a, b); }
	/**
	 * Batching is not offered: addBatch and the batch methods throw.
	 */
	public void addBatch() throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void setRef(int a, Ref b) throws SQLException { set(a, b); }
	public void setBlob(int a, Blob b) throws SQLException { set(a, b); }
	public void setClob(int a, Clob b) throws SQLException { set(a, b); }
	public void setArray(int a, Array b) throws SQLException { set(a, b); }
	public void setDate(int a, Date b, Calendar c) throws SQLException { set(a, b); }
	public void setTime(int a, Time b, Calendar c) throws SQLException { set(a, b); }
	public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { set(a, b); }
	public void setNull(int a, int b, String c) throws SQLException { set(a, null); }
	public void setURL(int a, URL b) throws SQLException { set(a, b); }
	public void setRowId(int a, RowId b) throws SQLException { set(a, b); }
	public void setNString(int a, String b) throws SQLException { set(a, b); }
	public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(int a, NClob b) throws SQLException { set(a, b); }
	public void setClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setSQLXML(int a, SQLXML b) throws SQLException { set(a, b); }
	public void setObject(int a, Object b, int c, int d) throws SQLException { set(a, b); }
	public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void addBatch(String a) throws SQLException { throw unsupported(); }
	public void clearBatch() throws SQLException { throw unsupported(); }
	public int[] executeBatch() throws SQLException { throw unsupported(); }

}
