package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionSettingsTest {
	@TempDir
	File dir;

	private static Statement statement(String settings) throws SQLException {
		return ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(StandIn.url(settings)));
	}

	@Test
	void readonlyRefusesWritesAndWriteProcedures() throws Exception {
		Statement st = statement("Readonly=true");
		for (String sql : new String[] { "INSERT INTO Contact (EmailAddress) VALUES ('a@b.c')", "UPDATE Contact SET FirstName = 'x' WHERE Id = '1'",
				"DELETE FROM Contact WHERE Id = '1'", "EXEC DeleteExportData @ExportToken = 'x'" })
			assertTrue(assertThrows(SQLException.class, () -> st.execute(sql)).getMessage().contains("Readonly=true"), sql);
		assertTrue(st.executeQuery("SELECT * FROM sys_tables").next());
	}

	@Test
	void schemaFilesInLocationComeBeforeTheCatalogAndAreListed() throws Exception {
		for (String table : new String[] { "Notes", "AccountField" })
			Files.write(new File(dir, table + ".rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
					+ "<rsb:info title=\"" + table + "\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Text\"/></rsb:info>"
					+ "<rsb:set attr=\"out.Id\" value=\"7\"/><rsb:set attr=\"out.Text\" value=\"from Location\"/><rsb:push item=\"out\"/>"
					+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		Statement st = statement("Location=" + dir.getPath());
		for (String table : new String[] { "Notes", "AccountField" }) {
			ResultSet rs = st.executeQuery("SELECT Id, Text FROM " + table);
			assertTrue(rs.next());
			assertEquals(7, rs.getInt("Id"));
			assertEquals("from Location", rs.getString(2));
			rs = st.executeQuery("SELECT Type FROM sys_tables WHERE TableName = '" + table + "'");
			assertTrue(rs.next());
			assertEquals("TABLE", rs.getString(1));
			assertFalse(rs.next());
		}
		assertThrows(SQLException.class, () -> statement("").executeQuery("SELECT * FROM Notes"));
	}
}
