/*
 * Checks the driver's DatabaseMetaData against its built-in table and procedure catalog. It covers
 * table listing with LIKE patterns, type filters and the Tables setting; columns, keys and
 * nullability drawn from each script's info; and procedure inputs and outputs. It also checks
 * ColumnMetadataReader, which emits the same column facts as rows from connection settings read
 * from a file. Connections use a fixed URL plus extra settings, and the case that adds a Contact
 * field stores it through StandIn.get().
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseMetaDataTest {
	private static DatabaseMetaData meta(String more) throws SQLException {
		// Each call opens a new connection with the extra settings appended to the fixed company
		// and login.
		return DriverManager.getConnection("jdbc:eloqua:Company=Acme;User=ann;Password=pw;" + more).getMetaData();
	}

	private static List<String> values(ResultSet rs, String column) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(column));
		return values;
	}

	@Test
	void getTablesTakesPatternsTypesAndTheTablesSetting() throws Exception {
		DatabaseMetaData md = meta("");
		assertEquals(Arrays.asList("Activity_EmailClickThrough", "Activity_EmailOpen", "Activity_EmailSend",
				"Activity_EmailSubscribe", "Activity_EmailUnsubscribe"),
				values(md.getTables(null, "Eloqua", "activity\\_email%", new String[] { "TABLE" }), "TABLE_NAME"));
		assertEquals(Arrays.asList("sys_connect", "sys_data", "sys_tablecolumns", "sys_tables"),
				values(md.getTables(null, null, "sys_%", null), "TABLE_NAME"));
		// "sys_table_" matches sys_tables, since '_' stands for its final s, but sys_tables is a
		// system table and not of type TABLE, so the list is empty.
		assertTrue(values(md.getTables(null, null, "sys_table_", new String[] { "TABLE" }), "TABLE_NAME").isEmpty());
		// Only the catalog "Eloqua" exists, so any other catalog gives no tables.
		assertTrue(values(md.getTables("Other", null, "%", null), "TABLE_NAME").isEmpty());
		assertEquals(Arrays.asList("Eloqua"), values(md.getCatalogs(), "TABLE_CAT"));
		assertEquals(Arrays.asList("Eloqua"), values(md.getSchemas(), "TABLE_SCHEM"));
		assertEquals(Arrays.asList("SYSTEM TABLE", "TABLE"), values(md.getTableTypes(), "TABLE_TYPE"));

		// The Tables list takes spaces and any case. Names come back in the catalog's casing,
		// sorted, and system tables are left out; the result has JDBC's 10 getTables columns.
		ResultSet rs = meta("Tables=EmailFooter, contactlist,Contact, campaign").getTables(null, null, "%", null);
		assertEquals(10, rs.getMetaData().getColumnCount());
		assertEquals(Arrays.asList("Campaign", "Contact", "ContactList", "EmailFooter"), values(rs, "TABLE_NAME"));
		rs = meta("Tables=EmailFooter, contactlist").getTables(null, null, "%", null);
		assertTrue(rs.next());
		assertEquals("ContactList", rs.getString("TABLE_NAME"));
		assertEquals("TABLE", rs.getString("TABLE_TYPE"));
		// REMARKS carries the table's description from its script.
		assertEquals("Create, update, delete, and query Contact Lists.", rs.getString("REMARKS"));
	}

	@Test
	void getColumnsAndPrimaryKeysFromTheScriptsInfo() throws Exception {
		DatabaseMetaData md = meta("");
		ResultSet rs = md.getColumns(null, null, "EmailFooter", "%");
		assertEquals("DATA_TYPE", rs.getMetaData().getColumnName(5));
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertEquals(1, rs.getInt("ORDINAL_POSITION"));
		assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
		assertEquals("NO", rs.getString("IS_NULLABLE"));
		// IsKey and IsReadOnly are extra columns beyond the JDBC set; the first column, ID, is the
		// only key.
		assertTrue(rs.getBoolean("IsKey"));
		assertTrue(rs.getBoolean("IsReadOnly"));
		boolean plainText = false, createdAt = false;
		while (rs.next()) {
			assertFalse(rs.getBoolean("IsKey"));
			assertEquals("YES", rs.getString("IS_NULLABLE"));
			if (rs.getString("COLUMN_NAME").equals("PlainText")) {
				plainText = true;
				assertEquals(5000, rs.getInt("COLUMN_SIZE"));
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
				assertTrue(rs.getBoolean("IsReadOnly"));
			} else if (rs.getString("COLUMN_NAME").equals("CreatedAt")) {
				createdAt = true;
				assertEquals(Types.TIMESTAMP, rs.getInt("DATA_TYPE"));
				assertEquals("datetime", rs.getString("TYPE_NAME"));
			}
		}
		assertTrue(plainText && createdAt);
		// "created%" selects two columns, returned in the order the script lists them.
		assertEquals(Arrays.asList("CreatedAt", "CreatedBy"), values(md.getColumns(null, null, "EmailFooter", "created%"), "COLUMN_NAME"));
		// A field of an Eloqua table: the type its Eloqua dataType maps to.
		StandIn.get().put("assets/contact/field", EloquaOpsTest.entity("name", "Shoe", "internalName", "C_Shoe1", "dataType", "numeric"));
		assertEquals(Arrays.asList("double"), values(md.getColumns(null, null, "Contact", "C_Shoe1"), "TYPE_NAME"));

		rs = md.getPrimaryKeys(null, null, "Visitor");
		assertTrue(rs.next());
		assertEquals("VisitorId", rs.getString("COLUMN_NAME"));
		assertEquals(1, rs.getShort("KEY_SEQ"));
		assertFalse(rs.next());
		// With Tables=Email, Visitor is not exposed, so it has no key rows.
		assertFalse(meta("Tables=Email").getPrimaryKeys(null, null, "Visitor").next());
	}

	@Test
	void getProceduresAndTheirColumnsFromTheRsbInfo() throws Exception {
		DatabaseMetaData md = meta("Tables=Email");
		// Tables=Email does not filter procedures, and names come back sorted.
		assertEquals(Arrays.asList("CreateExportDefinition", "DeleteExportData", "GetExportDefinition"),
				values(md.getProcedures(null, null, "%Export%"), "PROCEDURE_NAME"));
		assertEquals(Arrays.asList("RefreshOAuthAccessToken"), values(md.getProcedures(null, null, "refresh%"), "PROCEDURE_NAME"));

		ResultSet rs = md.getProcedureColumns(null, null, "GetExportDefinition", null);
		// Inputs come first: ExportToken is required, and GetExportDefinition is nullable with
		// default "true". Outputs then restart their ordinal at 1 with State, eight outputs in
		// all.
		assertTrue(rs.next());
		assertEquals("ExportToken", rs.getString("COLUMN_NAME"));
		assertEquals(DatabaseMetaData.procedureColumnIn, rs.getShort("COLUMN_TYPE"));
		assertEquals(DatabaseMetaData.procedureNoNulls, rs.getShort("NULLABLE"));
		assertEquals(1, rs.getInt("ORDINAL_POSITION"));
		assertTrue(rs.next());
		assertEquals("GetExportDefinition", rs.getString("COLUMN_NAME"));
		assertEquals("true", rs.getString("COLUMN_DEF"));
		assertEquals(DatabaseMetaData.procedureNullable, rs.getShort("NULLABLE"));
		assertTrue(rs.next());
		assertEquals("State", rs.getString("COLUMN_NAME"));
		assertEquals(DatabaseMetaData.procedureColumnResult, rs.getShort("COLUMN_TYPE"));
		assertEquals(1, rs.getInt("ORDINAL_POSITION"));
		int outputs = 1;
		while (rs.next())
			outputs++;
		assertEquals(8, outputs);
	}

	@Test
	void columnMetadataReaderEmitsColumnsOrInputsOnAConnectionFromAFile() throws Exception {
		Path file = Files.createTempFile("conn", ".txt");
		Files.write(file, "Company=Acme;User=ann;Password=pw".getBytes("UTF-8"));
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		TokenResponse input = new TokenResponse();
		input.set("table", "EmailFooter");
		ActionContext context = new ActionContext(new PageContext(null, "GET", new ResultSink()), input, new DataRecord(),
				row -> rows.add(RecordFactory.fromItem(row)));
		List<InternalConnection> attached = new ArrayList<InternalConnection>();
		// The connection settings come from the file; the connection is passed to attached::add,
		// and one row is emitted per column of the input's table.
		ColumnMetadataReader.getTableColumns(attached::add, context, file.toString());
		assertEquals("ann", attached.get(0).getSetting("User"));
		assertEquals("ID", rows.get(0).get("columnname"));
		assertEquals("true", rows.get(0).get("iskey"));
		assertEquals("false", rows.get(0).get("isnullable"));
		// The internal column name is the lowercase "id" while the column name is "ID".
		assertEquals("id", rows.get(0).get("other:internalcolumnname"));
		TokenResponse plainText = rows.stream().filter(r -> r.get("columnname").equals("PlainText")).findFirst().get();
		assertEquals("5000", plainText.get("columnsize"));
		assertEquals("true", plainText.get("isreadonly"));

		rows.clear();
		input.set("table", "Activity_EmailOpen");
		// With listpseudocolumns set, the pseudo columns ExportToken and rows@next come first.
		input.set("listpseudocolumns", "true");
		ColumnMetadataReader.getTableColumns(attached::add, context, file.toString());
		assertEquals(Arrays.asList("ExportToken", "rows@next"), Arrays.asList(rows.get(0).get("columnname"), rows.get(1).get("columnname")));
		Files.delete(file);
		// Once the settings file is gone, the same call fails with ActionException.
		assertThrows(ActionException.class, () -> ColumnMetadataReader.getTableColumns(attached::add, context, file.toString()));
	}
}
