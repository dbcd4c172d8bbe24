package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlStatementTest {
	private static EloquaConnection open() throws SQLException {
		return (EloquaConnection) DriverManager.getConnection("jdbc:eloqua:Company=Acme;User=ann;Password=pw");
	}

	private static List<String> column(ResultSet rs, int i) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(i));
		return values;
	}

	@Test
	void selectOnSysTablesListsTheCatalogFilteredOrderedAndLimited() throws Exception {
		EloquaConnection c = open();
		Statement st = ConnectionFactory.createStatement(c);
		ResultSet all = st.executeQuery("SELECT * FROM sys_tables");
		assertEquals(5, all.getMetaData().getColumnCount());
		assertEquals("TableName", all.getMetaData().getColumnName(5));
		List<String> names = column(all, 5);
		// The tables getTables lists (Contact, the custom objects...), and as the Tables setting limits them.
		List<String> listed = column(c.getMetaData().getTables(null, null, "%", null), 3);
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(listed, String.CASE_INSENSITIVE_ORDER);
		assertEquals(listed, names);
		Statement limited = ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(
				"jdbc:eloqua:Company=Acme;User=ann;Password=pw;Tables=Contact,EmailFooter,Visitor"));
		assertEquals(Arrays.asList("Contact", "EmailFooter", "Visitor"), column(limited.executeQuery("SELECT TableName FROM sys_tables ORDER BY TableName"), 1));
		assertTrue(names.contains("Activity_EmailOpen") && names.contains("sys_tables") && !names.contains("CreateExportDefinition"));

		List<String> expected = new ArrayList<String>();
		for (String n : names)
			if (n.startsWith("Activity_"))
				expected.add(n);
		Collections.sort(expected, Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
		ResultSet rs = st.executeQuery("SELECT TableName AS Name FROM sys_tables WHERE TableName LIKE 'activity%' AND Type = 'TABLE' "
				+ "ORDER BY Name DESC LIMIT 2 OFFSET 1");
		assertEquals("Name", rs.getMetaData().getColumnLabel(1));
		assertEquals(expected.subList(1, 3), column(rs, 1));

		rs = st.executeQuery("SELECT UPPER(TableName) AS U, PATINDEX('%Open', TableName) FROM sys_tables "
				+ "WHERE TableName IN ('Activity_EmailOpen', 'nothing') OR Type = 'nothing'");
		assertTrue(rs.next());
		assertEquals("ACTIVITY_EMAILOPEN", rs.getString("u"));
		assertEquals(15, rs.getInt("PATINDEX"));
		assertFalse(rs.next());
		assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(1));
		assertEquals(0, column(st.executeQuery("SELECT Id FROM sys_tables WHERE Type IS NULL"), 1).size());
	}

	@Test
	void preparedStatementTakesPositionalAndNamedParameters() throws Exception {
		EloquaConnection c = open();
		PreparedStatement ps = ConnectionFactory.createPreparedStatement(
				"SELECT TableName, Type FROM sys_tables WHERE Type = @type AND TableName >= ? ORDER BY TableName LIMIT ?", c);
		ps.setString(1, "SYSTEM TABLE");
		ps.setString(2, "sys_tablecolumns");
		ps.setInt(3, 5);
		ResultSet rs = ps.executeQuery();
		List<String> names = column(rs, 1);
		assertEquals("sys_tablecolumns", names.get(0));
		assertTrue(names.contains("sys_tables"));
		assertFalse(names.contains("sys_connect"));

		ps.clearParameters();
		ps.setString(1, "SYSTEM TABLE");
		SQLException e = assertThrows(SQLException.class, ps::executeQuery);
		assertTrue(e.getMessage().contains("@2"), e.getMessage());
		assertThrows(SQLException.class, () -> ps.setString(4, "x"));
	}

	@Test
	void malformedAndRefusedStatementsFailWithTheirMessages() throws Exception {
		EloquaConnection c = open();
		Statement st = ConnectionFactory.createStatement(c);
		String[][] cases = { { "SELECT FROM sys_tables", "Expected a name at 'FROM'" },
				{ "SELECT TableName FROM", "Expected a name at the end" },
				{ "SELECT TableName FROM sys_tables WHERE TableName = 'x", "is not closed" },
				{ "SELECT TableName FROM sys_tables WHERE TableName", "Expected an operator at the end" },
				{ "DROP TABLE sys_tables", "Expected SELECT, INSERT, UPDATE, DELETE or EXEC at 'DROP'" },
				{ "SELECT TableName FROM sys_tables ORDER BY TableName LIMIT 1 garbage", "Unexpected 'garbage'" },
				{ "SELECT a.TableName FROM sys_tables a JOIN sys_tablecolumns b ON a.TableName = b.TableName",
						"The keyword 'JOIN' is not supported." },
				{ "SELECT COUNT(*) FROM sys_tables", "The keyword 'COUNT' is not supported." },
				{ "SELECT OrderBy FROM sys_tables", "The keyword 'OrderBy' is not supported." },
				{ "SELECT * FROM NoSuchTable", "NoSuchTable" } };
		for (String[] t : cases) {
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(t[0]), t[0]);
			assertTrue(e.getMessage().contains(t[1]), t[0] + " -> " + e.getMessage());
		}
		SQLException e = assertThrows(SQLException.class, () -> ConnectionFactory.createPreparedStatement("SELECT 'x FROM t", c));
		assertTrue(e.getMessage().contains("is not closed"));
	}

	private static String answer(String sql, String key, String... params) {
		Query q = QueryParser.parse(sql).query;
		List<Option> options = new ArrayList<Option>();
		for (int i = 0; i < params.length; i += 2)
			options.add(new Option(params[i], params[i + 1]));
		List<TokenResponse> columns = new ArrayList<TokenResponse>();
		for (String[] col : new String[][] { { "Name", "string" }, { "Id", "int" }, { "CreatedAt", "datetime" } }) {
			TokenResponse t = new TokenResponse();
			t.set("ColumnName", col[0]);
			t.set("datatype", col[1]);
			t.set("IsKey", String.valueOf(col[0].equals("Id")));
			t.set("other:statement", "{{Contact." + col[0] + "}}");
			columns.add(t);
		}
		return new EloquaQueryBuilder().getValue(key, new QueryContext(q, columns, options));
	}

	@Test
	void queryBuilderAnswersTheQueryItemAndRefusesWhatEloquaCannotFilter() throws Exception {
		String sql = "SELECT Name AS N, Id FROM Contact WHERE N = ? AND Id > @min AND CreatedAt >= '2024-01-02' ORDER BY N DESC LIMIT ? OFFSET 4";
		assertEquals("((Name='it''s')AND(Id>3))AND(CreatedAt>='2024-01-02')", answer(sql, "Criteria", "@1", "it's", "@min", "3"));
		assertEquals("(('{{Contact.Name}}'='a') AND ('{{Contact.Id}}'>3)) AND ('{{Contact.CreatedAt}}'>='2024-01-02')",
				answer(sql, "BulkCriteria", "@1", "a", "@min", "3"));
		assertEquals("CreatedAt<'2024-01-02'", answer("SELECT * FROM Contact WHERE CreatedAt < ?", "Criteria", "@1", "2024-01-02"));
		assertEquals("Name DESC", answer(sql, "EloquaOrderBy"));
		assertEquals("Name;Id", answer(sql, "fields"));
		assertEquals("Id", answer(sql, "primaryKey"));
		assertEquals("7", answer(sql, "limit", "@3", "7"));
		assertEquals("4", answer(sql, "offset"));
		assertEquals("('{{Contact.Name}}'='a') OR ('{{Contact.Id}}'=2)", answer("SELECT * FROM Contact WHERE Name = 'a' OR Id = 2", "BulkCriteria"));

		String[][] refused = { { "SELECT * FROM Contact WHERE Name LIKE 'a%'", "Criteria", "The operator LIKE" },
				{ "SELECT * FROM Contact WHERE Name = 'a' OR Id = 2", "Criteria", "The Or operator is not supported for Eloqua." },
				{ "SELECT * FROM Contact WHERE CreatedAt = '2024-01-02'", "Criteria", "The \"=\" operator cannot be used with datetime" },
				{ "SELECT * FROM Contact c JOIN Account a ON c.Id = a.Id", "EloquaOrderBy", "The keyword 'JOIN' is not supported." } };
		for (String[] t : refused) {
			ActionException e = assertThrows(ActionException.class, () -> answer(t[0], t[1]));
			assertTrue(e.getMessage().startsWith(t[2]), e.getMessage());
		}
	}

	@Test
	void connectionPropertiesComeAsOneSortedResultSet() throws Exception {
		ResultSet rs = ProviderMetadata.getConnectionProperties();
		assertEquals("NAME", rs.getMetaData().getColumnName(1));
		String lastKey = "";
		int rows = 0;
		while (rs.next()) {
			String key = rs.getString("Category") + "\u0000" + rs.getString("Name");
			assertTrue(lastKey.compareTo(key) <= 0, key);
			lastKey = key;
			rows++;
		}
		assertEquals(46, rows);
		assertTrue(rs.absolute(-1));
		assertEquals("Schema", rs.getString(6));
	}
}
