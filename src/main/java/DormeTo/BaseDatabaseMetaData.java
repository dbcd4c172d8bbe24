/*
 * Answers JDBC metadata calls for the driver. Capability methods return constants. Catalog methods
 * build a fresh ScriptEngine and run TableListRequest through an ActionContext to list tables and
 * procedures. They filter the results with like and turn the matches into TokenResponse rows keyed
 * by the static column specs, returned as a ListResultSet. Column details come from
 * InternalConnection.getColumns and procedure parameters from script info, and an ActionException
 * from either is rethrown as SQLException.
 */
package DormeTo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Plain answers about the driver and what it supports. Subclasses give the product's names and
 * versions. Tables, columns, keys and procedures come from the catalog: TableListRequest lists them,
 * the scripts' rsb:info blocks describe them (sys_tablecolumns for a table with no script); patterns
 * take % and _, the Tables setting limits the tables listed.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Source of the URL, the user setting, the read-only state and the column lists; getConnection
	 * hands it back as the JDBC Connection.
	 */
	protected BaseConnection connection;

	public BaseDatabaseMetaData(BaseConnection connection) {
		this.connection = connection;
	}

	/** Part n of the product version "major.minor...", 0 when absent. */
	private int versionPart(int n) throws SQLException {
		// With the empty version here, split gives one empty part, which goes to
		// StringUtil.parseInt with fallback 0; for "3.1", part 0 is 3, part 1 is 1, and part 2 is
		// 0 because it is past the end.
		String[] parts = getDatabaseProductVersion().split("\\.");
		return n < parts.length ? StringUtil.parseInt(parts[n], 0) : 0;
	}

	private static final ColumnDefinition[] TABLES = columns("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION");
	/**
	 * Values are placed by position, so this order must match the arguments schemaRows passes;
	 * IsKey and IsReadOnly follow the standard columns.
	 */
	private static final ColumnDefinition[] COLUMNS = columns("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s IS_AUTOINCREMENT IS_GENERATEDCOLUMN IsKey IsReadOnly");
	private static final ColumnDefinition[] KEYS = columns("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:s PK_NAME");
	private static final ColumnDefinition[] PROCEDURES = columns("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE:s SPECIFIC_NAME");
	private static final ColumnDefinition[] PROCEDURE_COLUMNS = columns("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME");

	/** Result columns from "NAME NAME:i NAME:s": text, INTEGER (:i) and SMALLINT (:s). */
	private static ColumnDefinition[] columns(String spec) {
		String[] names = spec.split(" ");
		ColumnDefinition[] defs = new ColumnDefinition[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] n = names[i].split(":");
			// Text columns get size 2000 and numeric ones 10; any suffix other than i means
			// SMALLINT, so "KEY_SEQ:s" becomes a SMALLINT column named KEY_SEQ.
			defs[i] = new ColumnDefinition(n[0], n.length == 1 ? 2000 : 10,
					n.length == 1 ? Types.VARCHAR : n[1].equals("i") ? Types.INTEGER : Types.SMALLINT);
		}
		return defs;
	}

	private static TokenResponse row(ColumnDefinition[] defs, Object... values) {
		TokenResponse row = new TokenResponse();
		for (int i = 0; i < defs.length; i++)
			row.set(defs[i].name, i < values.length && values[i] != null ? values[i].toString() : null);
		return row;
	}

	/** A JDBC pattern: % any text, _ any character, \ before either takes it as it is; null matches all. */
	static boolean like(String value, String pattern) {
		if (pattern == null)
			return true;
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A trailing backslash has nothing to escape, so it falls through and is matched
			// literally.
			if (c == '\\' && i + 1 < pattern.length())
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else
				re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// A null value never matches a non-null pattern; matches needs the whole value, and DOTALL
		// lets % span line breaks.
		return value != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	private ScriptEngine engine() {
		// A new engine for each call; nothing is kept between metadata queries.
		return new ScriptEngine(RsdCatalog.forService("Eloqua"), connection.internalConnection);
	}

	/**
	 * What TableListRequest lists (the catalog's tables and procedures, Account, Campaign,
	 * Contact, the custom objects; the tables as the Tables setting limits them), in its order: the
	 * procedures or the tables, of the catalog and with the names matching the patterns.
	 */
	private List<TokenResponse> listed(ScriptEngine engine, String catalog, String schemaPattern, String namePattern,
			boolean procedures) throws SQLException {
		List<TokenResponse> list = new ArrayList<TokenResponse>();
		PageContext page = new PageContext(engine, "GET", new ResultSink());
		// Puts the connection's item on the page under _connection before any op runs.
		page.setItem("_connection", connection.internalConnection.getItem());
		TableListRequest tables = new TableListRequest();
		// Procedures are always requested; the Type check below keeps either them or the rest.
		tables.procedures = true;
		try {
			// No receiver is needed here, because this execute overload collects the request's
			// rows itself.
			for (TokenResponse t : new ActionContext(page, null, new DataRecord(), null).execute(tables, new TokenResponse()))
				if (procedures == "PROCEDURE".equals(t.get("Type")) && (catalog == null || catalog.equalsIgnoreCase(t.get("CatalogName")))
						&& like(t.get("SchemaName"), schemaPattern) && like(t.get("TableName"), namePattern))
					list.add(t);
		} catch (ActionException e) {
			// The SQLException keeps the ActionException's message and has it as its cause.
			throw new SQLException(e.getMessage(), e);
		}
		return list;
	}

	private List<TokenResponse> columnsOf(String table) throws SQLException {
		try {
			// Rows come in the ADO_NET_SCHEMA format, whose COLUMN_NAME and IsKey keys getColumns
			// and getPrimaryKeys read.
			return connection.internalConnection.getColumns(table, SchemaOptions.Format.ADO_NET_SCHEMA, true, true);
		} catch (ActionException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Schema rows (InternalConnection.getColumns) of a table's attrs or a script's inputs, whose
	 * names are under nameKey: the getColumns columns but the catalog and schema, then IsHidden,
	 * NumericPrecision, NumericScale, info:required and the attr's other:* values.
	 */
	static List<TokenResponse> schemaRows(String table, List<TokenResponse> attrs, String nameKey) {
		// Rows follow the order of attrs; an empty attrs list gives an empty result.
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		for (TokenResponse c : attrs) {
			int type = EloquaStatement.sqlType(xsType(c));
			// Size falls back to 2000 when columnsize is missing, the fallback passed to
			// StringUtil.parseInt.
			int size = StringUtil.parseInt(c.get("columnsize"), 2000);
			// A column is reported not nullable when it is a key or required; this sets NULLABLE
			// and IS_NULLABLE together.
			boolean notNull = isTrue(c, "IsKey") || isTrue(c, "required");
			// ORDINAL_POSITION is rows.size() + 1, so the third attribute gets 3;
			// CHAR_OCTET_LENGTH is set only for VARCHAR, and the two generated-column flags are
			// always NO.
			TokenResponse r = row(COLUMNS, null, null, table, c.get(nameKey), type, xsType(c), size, null, null, null,
					notNull ? columnNoNulls : columnNullable, c.get("description"), c.get("default"), null, null,
					type == Types.VARCHAR ? size : null, rows.size() + 1, notNull ? "NO" : "YES", null, null, null, null, "NO",
					"NO", isTrue(c, "IsKey"), isTrue(c, "IsReadOnly"));
			// IsHidden, NumericPrecision and NumericScale hold the same fixed values in every row.
			r.set("IsHidden", "false");
			r.set("NumericPrecision", "0");
			r.set("NumericScale", "0");
			// info:required carries required alone as true or false text, while the nullable
			// columns also count keys.
			r.set("info:required", String.valueOf(isTrue(c, "required")));
			// Every other:* value is copied across under its own key.
			for (String n : c.getMatchingKeys("other:*"))
				r.set(n, c.get(n));
			rows.add(r);
		}
		return rows;
	}

	/**
	 * The xs:type of a column or parameter: SystemDataType from sys_tablecolumns (the type Eloqua's
	 * dataType maps to), else datatype or xs:type; "string" when none.
	 */
	private static String xsType(TokenResponse t) {
		// The first non-empty value wins: with datatype int and xs:type string, the result is int.
		for (String n : new String[] { "SystemDataType", "datatype", "xs:type" })
			if (!StringUtil.isNullOrEmpty(t.get(n)))
				return t.get(n);
		return "string";
	}

	private static boolean isTrue(TokenResponse t, String name) {
		// false is the fallback handed to StringUtil.toBoolean.
		return StringUtil.toBoolean(t.get(name), false);
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return true;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	/**
	 * The URL as the internal connection keeps it.
	 */
	public String getURL() throws SQLException {
		return connection.internalConnection.connectionUrl;
	}

	public String getUserName() throws SQLException {
		// The User connection setting as stored.
		return connection.internalConnection.getSetting("User");
	}

	public boolean isReadOnly() throws SQLException {
		// Follows the connection's own read-only flag.
		return connection.isReadOnly();
	}

	/**
	 * None of the four null-sorting answers is true, so no null placement is promised.
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public String getDatabaseProductName() throws SQLException {
		return "Eloqua";
	}

	public String getDatabaseProductVersion() throws SQLException {
		// Empty, so the database major and minor versions rest on the fallback of 0 that
		// versionPart passes to StringUtil.parseInt.
		return "";
	}

	public String getDriverName() throws SQLException {
		// The product name doubles as the driver name, so a subclass that changes one changes
		// both.
		return getDatabaseProductName();
	}

	public String getDriverVersion() throws SQLException {
		// Built from the two methods below, giving 1.0 here.
		return getDriverMajorVersion() + "." + getDriverMinorVersion();
	}

	public int getDriverMajorVersion() {
		return 1;
	}

	public int getDriverMinorVersion() {
		return 0;
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	/**
	 * Identifiers are reported as case-insensitive but stored in mixed case, quoted or not; like
	 * also matches names case-insensitively.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		// No extra keywords or scalar functions are advertised, here or in the function lists
		// below.
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	public String getSearchStringEscape() throws SQLException {
		// The same backslash that like treats as escaping % and _.
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return false;
	}

	/**
	 * Grouping, expression ordering, joins, unions and subqueries are all reported as unsupported.
	 */
	public boolean supportsGroupBy() throws SQLException {
		return false;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	/**
	 * LIKE ESCAPE is reported as unsupported, even though metadata patterns take a backslash
	 * escape.
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	/**
	 * Reported as unsupported, though column rows mark keys and required fields as columnNoNulls.
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	/**
	 * Only the minimum grammar level is claimed; the core, extended and all ANSI92 levels are not.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	public String getCatalogSeparator() throws SQLException {
		// A dot separates catalog and name, and isCatalogAtStart being false places the catalog
		// after the name.
		return ".";
	}

	/**
	 * Schema and catalog names are not accepted in statements or definitions, though the metadata
	 * methods return them.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	/**
	 * True, since listed can return procedures, which getProcedures reports.
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	/**
	 * 0 in every getMax answer means no known limit, as JDBC defines for these methods.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	/**
	 * Only TRANSACTION_NONE is reported, matching supportsTransactionIsolationLevel below.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	/**
	 * No transaction support, which fits the TRANSACTION_NONE default above.
	 */
	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		ScriptEngine engine = engine();
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		// Each procedure's description comes from its .rsb script info; every procedure is typed
		// procedureReturnsResult and uses its name as SPECIFIC_NAME.
		for (TokenResponse p : listed(engine, catalog, schemaPattern, procedureNamePattern, true))
			rows.add(row(PROCEDURES, p.get("CatalogName"), p.get("SchemaName"), p.get("TableName"), null, null, null,
					engine.getInfo(p.get("TableName") + ".rsb").description, procedureReturnsResult, p.get("TableName")));
		return new ListResultSet(rows, PROCEDURES, null);
	}

	/** A procedure's inputs (in parameters), then its outputs (the columns of the rows it gives). */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		ScriptEngine engine = engine();
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		for (TokenResponse p : listed(engine, catalog, schemaPattern, procedureNamePattern, true)) {
			String name = p.get("TableName");
			ScriptInfo info = engine.getInfo(name + ".rsb");
			// Inputs come first, then outputs, and each list is numbered from 1 again.
			for (List<TokenResponse> params : Arrays.asList(info.inputs, info.outputs)) {
				// pos counts every parameter, filtered or not, so a match keeps its script
				// position: if only the second input matches, its ORDINAL_POSITION is 2.
				int pos = 0;
				for (TokenResponse c : params) {
					pos++;
					if (!like(c.get("name"), columnNamePattern))
						continue;
					int type = EloquaStatement.sqlType(xsType(c));
					boolean required = isTrue(c, "required");
					rows.add(row(PROCEDURE_COLUMNS, p.get("CatalogName"), p.get("SchemaName"), name, c.get("name"),
							params == info.inputs ? procedureColumnIn : procedureColumnResult, type, xsType(c), 2000, 2000, null,
							null, required ? procedureNoNulls : procedureNullable, c.get("description"), c.get("default"), null,
							null, type == Types.VARCHAR ? 2000 : null, pos, required ? "NO" : "YES", name));
				}
			}
		}
		return new ListResultSet(rows, PROCEDURE_COLUMNS, null);
	}

	/** Tables ordered by type and name; types such as "TABLE", "SYSTEM TABLE" (null for every type). */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		ScriptEngine engine = engine();
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		for (TokenResponse t : listed(engine, catalog, schemaPattern, tableNamePattern, false)) {
			// A null types array keeps every table and matching is case-insensitive; an empty
			// array keeps none.
			boolean wanted = types == null;
			for (int i = 0; types != null && i < types.length; i++)
				wanted |= types[i].equalsIgnoreCase(t.get("Type"));
			String name = t.get("TableName");
			if (wanted)
				rows.add(row(TABLES, t.get("CatalogName"), t.get("SchemaName"), name, t.get("Type"),
						engine.getScript(name + ".rsd") == null ? null : engine.getInfo(name + ".rsd").description));
		}
		// Sorted by type, then by name ignoring case; because the type uses plain compareTo,
		// "SYSTEM TABLE" sorts before "TABLE".
		Collections.sort(rows, (a, b) -> a.get("TABLE_TYPE").equals(b.get("TABLE_TYPE"))
				? a.get("TABLE_NAME").compareToIgnoreCase(b.get("TABLE_NAME")) : a.get("TABLE_TYPE").compareTo(b.get("TABLE_TYPE")));
		return new ListResultSet(rows, TABLES, null);
	}

	/**
	 * What getTables reports of the tables listed: one row per distinct value (sorted) of their
	 * names (catalog, schema or type), under the spec's columns.
	 */
	private ResultSet distinct(String catalog, String schemaPattern, String spec, String... names) throws SQLException {
		ColumnDefinition[] defs = columns(spec);
		// Keyed by Arrays.toString of the values, so rows with equal values collapse into one and
		// come out in key order: schema sch of catalog cat has the key [sch, cat].
		Map<String, TokenResponse> rows = new TreeMap<String, TokenResponse>();
		// Only tables are listed and no name pattern is applied, so schemas and catalogs that hold
		// only procedures do not appear.
		for (TokenResponse t : listed(engine(), catalog, schemaPattern, null, false)) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++)
				values[i] = t.get(names[i]);
			// A later equal key replaces the earlier row with one holding the same values.
			rows.put(Arrays.toString(values), row(defs, values));
		}
		// The TreeMap's values keep key order in the list handed to ListResultSet.
		return new ListResultSet(new ArrayList<TokenResponse>(rows.values()), defs, null);
	}

	public ResultSet getSchemas() throws SQLException {
		// A null catalog and pattern list the schemas of every table.
		return getSchemas(null, null);
	}

	public ResultSet getCatalogs() throws SQLException {
		// Each distinct CatalogName of the listed tables becomes one TABLE_CAT row.
		return distinct(null, null, "TABLE_CAT", "CatalogName");
	}

	public ResultSet getTableTypes() throws SQLException {
		// One TABLE_TYPE row for each distinct Type among the listed tables; procedures are not
		// counted.
		return distinct(null, null, "TABLE_TYPE", "Type");
	}

	/**
	 * Columns by table and position: type from xs:type, size from columnsize, not nullable when key
	 * or required; IsKey and IsReadOnly follow the standard columns.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		ScriptEngine engine = engine();
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		// The columns of each listed table come from the connection and are filtered by column
		// name; TABLE_CAT and TABLE_SCHEM are then filled in from the listing.
		for (TokenResponse t : listed(engine, catalog, schemaPattern, tableNamePattern, false))
			for (TokenResponse c : columnsOf(t.get("TableName")))
				if (like(c.get("COLUMN_NAME"), columnNamePattern)) {
					c.set("TABLE_CAT", t.get("CatalogName"));
					c.set("TABLE_SCHEM", t.get("SchemaName"));
					rows.add(c);
				}
		return new ListResultSet(rows, COLUMNS, null);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		// This and the other lookups not offered throw rather than return empty results, so
		// callers must be ready to catch SQLFeatureNotSupportedException.
		throw new SQLFeatureNotSupportedException("getColumnPrivileges");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTablePrivileges");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBestRowIdentifier");
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getVersionColumns");
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		ScriptEngine engine = engine();
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		// The table name is escaped so that it matches only itself: backslash comes first, or the
		// backslashes added for % and _ would be doubled; My_Table becomes My\_Table.
		for (TokenResponse t : listed(engine, catalog, schema, table.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"), false)) {
			int seq = 0;
			for (TokenResponse c : columnsOf(t.get("TableName")))
				if (isTrue(c, "IsKey"))
					rows.add(row(KEYS, t.get("CatalogName"), t.get("SchemaName"), t.get("TableName"), c.get("COLUMN_NAME"), ++seq, null));
		}
		return new ListResultSet(rows, KEYS, null);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getImportedKeys");
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException("getExportedKeys");
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw new SQLFeatureNotSupportedException("getCrossReference");
	}

	public ResultSet getTypeInfo() throws SQLException {
		throw new SQLFeatureNotSupportedException("getTypeInfo");
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw new SQLFeatureNotSupportedException("getIndexInfo");
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward-only and scroll-insensitive are the types reported; the concurrency check below
		// accepts only read-only on top of them.
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * No change made through or outside a result set is visible or detected, across all nine of
	 * these answers.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	/**
	 * No batch updates, savepoints, named parameters or generated keys are reported.
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw new SQLFeatureNotSupportedException("getUDTs");
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSuperTypes");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSuperTables");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getAttributes");
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// Both holdabilities are reported as supported, with HOLD_CURSORS_OVER_COMMIT as the
		// default.
		return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	/**
	 * Major and minor come from parts 0 and 1 of the product version, through versionPart.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return versionPart(0);
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return versionPart(1);
	}

	public int getJDBCMajorVersion() throws SQLException {
		// Reports JDBC 4.2, together with the minor version below.
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	public int getSQLStateType() throws SQLException {
		// sqlStateSQL is the constant that DatabaseMetaData declares.
		return sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Each distinct schema and catalog pair of the listed tables, filtered by catalog and
		// schema pattern, in TABLE_SCHEM, TABLE_CATALOG order.
		return distinct(catalog, schemaPattern, "TABLE_SCHEM TABLE_CATALOG", "SchemaName", "CatalogName");
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// Like the other lookups not offered, client info properties, functions and pseudo columns
		// throw SQLFeatureNotSupportedException with the method's name as the message.
		throw new SQLFeatureNotSupportedException("getClientInfoProperties");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getFunctions");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getFunctionColumns");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException("getPseudoColumns");
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object already is can be unwrapped; any other type throws.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True for exactly the types that unwrap would accept.
		return iface.isInstance(this);
	}
}
