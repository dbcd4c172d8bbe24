/*
 * Runs SQL through the JDBC driver against EloquaStandIn. It checks paging past one data page,
 * string sorting, WHERE conditions turned into export filters, the export procedures, the Bulk API
 * choice under UseBulkAPI=auto, and the column and statement limits. Each test seeds EloquaStandIn
 * with put and clears the data it needs cleared in finally.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import stubs.EloquaStandIn;

/** SELECT through Bulk exports and the export procedures, behind the licence gate, against the stand-in. */
class BulkExportTest {
	/**
	 * Puts BulkPollingInterval and RetryInterval of 10 ahead of the test's own settings in the
	 * URL; the cast expects the driver to return an EloquaConnection.
	 */
	private static EloquaConnection connect(String settings) throws SQLException {
		return (EloquaConnection) DriverManager.getConnection(StandIn.url("BulkPollingInterval=10;RetryInterval=10;" + settings));
	}

	/**
	 * Arguments alternate key and value, so entity("name", "City") gives {name=City}. Insertion
	 * order is kept, and an odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	private static Map<String, Object> entity(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Fails the test unless execute throws SQLException, and returns that exception's message for
	 * substring checks.
	 */
	private static String error(Statement st, String sql) {
		return assertThrows(SQLException.class, () -> st.execute(sql)).getMessage();
	}

	@Test
	void contactExportsPagesAndProcedures() throws Exception {
		EloquaStandIn s = StandIn.get();
		// Each field's internalName is C_ plus its name, which is the key exports use, as the
		// filter {{Contact.Field(C_City)}} checked below shows.
		for (String f : new String[] { "EmailAddress", "FirstName", "City" })
			s.put("assets/contact/field", entity("name", f, "internalName", "C_" + f, "dataType", "text"));
		// 1200 contacts, 1080 of them in Oslo: more than the 1000 rows of one data page.
		for (int i = 0; i < 1200; i++)
			s.put("data/contact", entity("emailAddress", "c" + i + "@bulk.org", "firstName", "F" + i, "city", i % 10 == 9 ? "Rome" : "Oslo"));
		try {
			EloquaConnection conn = connect("UseBulkAPI=true");
			Statement st = ConnectionFactory.createStatement(conn);
			// The next data request fails, so the full 1080 rows below also show that one failed
			// page does not lose data.
			s.failNextData();
			List<String> oslo = EloquaOpsTest.rows(st.executeQuery("SELECT EmailAddress, FirstName FROM Contact WHERE City = 'Oslo'"));
			// Indexes with i%10 == 9 go to Rome. The last Oslo row is c1198 because 1199 is a Rome
			// index.
			assertEquals(1080, oslo.size());
			assertEquals("c0@bulk.org|F0", oslo.get(0));
			// The Rome query that follows expects F999 first because names compare as strings:
			// among F9, F19 and so on up to F1199, F999 is the greatest.
			assertEquals("c1198@bulk.org|F1198", oslo.get(1079));
			// The sort goes under the export's key for FirstName (C_FirstName).
			assertEquals("c999@bulk.org|F999", EloquaOpsTest.rows(st.executeQuery("SELECT EmailAddress, FirstName FROM Contact WHERE City = 'Rome' ORDER BY FirstName DESC")).get(0));

			CallableStatement create = ConnectionFactory.createCallableStatement("{call CreateExportDefinition(?)}", conn);
			create.setString(1, "SELECT EmailAddress, City FROM Contact WHERE City = 'Rome'");
			ResultSet rs = create.executeQuery();
			assertTrue(rs.next());
			String token = rs.getString("ExportToken");
			// The token joins an export path and a sync path with '|', each ending in a number,
			// and is later passed back as @ExportToken and in WHERE ExportToken.
			assertTrue(token.matches("/contacts/exports/\\d+\\|/syncs/\\d+"), token);

			rs = st.executeQuery("EXEC GetExportDefinition @ExportToken = '" + token + "'");
			assertTrue(rs.next());
			// The City condition comes back as an export filter on the field key C_City.
			assertEquals("'{{Contact.Field(C_City)}}'='Rome'", rs.getString("ExportDefinitionFilter"));
			assertEquals("Contact export", rs.getString("ExportDefinitionName"));
			// Filtering on ExportToken alone reads the rows of that export: the 120 Rome contacts,
			// with c9 first.
			List<String> rome = EloquaOpsTest.rows(st.executeQuery("SELECT EmailAddress, City FROM Contact WHERE ExportToken = '" + token + "'"));
			assertEquals(120, rome.size());
			assertEquals("c9@bulk.org|Rome", rome.get(0));
			// With @GetExportDefinition false, the result still holds the sync State but leaves
			// the definition columns null.
			rs = st.executeQuery("EXEC GetExportDefinition @ExportToken = '" + token + "', @GetExportDefinition = 'false'");
			assertTrue(rs.next());
			assertEquals("success", rs.getString("State"));
			assertNull(rs.getString("ExportDefinitionName"));
			// Selecting a column the export was not created with fails, and the message names the
			// column.
			assertTrue(error(st, "SELECT FirstName FROM Contact WHERE ExportToken = '" + token + "'")
					.contains("were in the select but not in the export:FirstName."));
			// A filter of two conditions, after a statement filtered on ExportToken alone.
			create.setString(1, "SELECT EmailAddress FROM Contact WHERE City = 'Rome' AND FirstName = 'F9'");
			assertTrue(create.executeQuery().next());

			// After DeleteExportData, GetExportDefinition fails for the token with a message
			// containing 404.
			st.execute("EXEC DeleteExportData @ExportToken = '" + token + "'");
			assertTrue(error(st, "EXEC GetExportDefinition @ExportToken = '" + token + "'").contains("404"));
			// With UseBulkAPI=true, an UPDATE is rejected.
			assertTrue(error(st, "UPDATE Contact SET City = 'Bonn' WHERE Id = '1'").contains("'UPDATE' is not supported in Bulk API"));
		} finally {
			// Only the contact data is cleared; the three field definitions stay in EloquaStandIn.
			s.clear("data/contact");
		}
	}

	/**
	 * Three FormSubmit activities with different dates and one WebVisit test the type filter and
	 * the date condition together. A custom object with id 80 and a Venue field is read as the
	 * table Custom_Shows.
	 */
	@Test
	void activityAndCustomObjectExportsAndTheColumnLimit() throws Exception {
		EloquaStandIn s = StandIn.get();
		s.put("activities", entity("type", "FormSubmit", "contactId", "71", "createdAt", "2024-01-02", "rawData", "a=1"));
		s.put("activities", entity("type", "FormSubmit", "contactId", "72", "createdAt", "2024-03-02", "rawData", "a=2"));
		s.put("activities", entity("type", "FormSubmit", "contactId", "73", "createdAt", "2022-05-02", "rawData", "a=3"));
		s.put("activities", entity("type", "WebVisit", "contactId", "74", "createdAt", "2024-04-02"));
		s.put("assets/customObject", entity("id", "80", "name", "Shows",
				"fields", Arrays.asList(entity("id", "601", "name", "Venue", "internalName", "Venue1", "dataType", "text"))));
		s.put("data/customObject/80", entity("fieldValues", Arrays.asList(entity("id", "601", "value", "Hall"))));
		// Auto takes the Bulk API for activity and Custom_ tables; the activity's own filter and the WHERE are joined.
		Statement st = ConnectionFactory.createStatement(connect("UseBulkAPI=auto"));
		// Only 72 and 71 pass: 73 is before 2023-01-01 and 74 is a WebVisit. DESC on CreatedAt
		// puts 2024-03-02 before 2024-01-02.
		assertEquals(Arrays.asList("72|FormSubmit|a=2", "71|FormSubmit|a=1"), EloquaOpsTest.rows(st.executeQuery(
				"SELECT ContactId, Type, RawData FROM Activity_FormSubmit WHERE CreatedAt > '2023-01-01' ORDER BY CreatedAt DESC")));
		// The Venue value comes from the fieldValues entry whose id 601 matches the field
		// definition.
		assertEquals(Arrays.asList("Hall"), EloquaOpsTest.rows(st.executeQuery("SELECT Venue FROM Custom_Shows")));
		s.put("activities", entity("type", "Subscribe", "assetId", "9"));
		s.put("activities", entity("type", "Subscribe", "assetId", "10"));
		// Activity_EmailSubscribe reads the Subscribe activities, and the AssetId condition keeps
		// 9 and drops 10.
		assertEquals(Arrays.asList("9"), EloquaOpsTest.rows(st.executeQuery("SELECT AssetId FROM Activity_EmailSubscribe WHERE AssetId = '9'")));
		// Combining ExportToken with another condition fails, because an export's filter is fixed
		// when the export is created.
		assertTrue(error(st, "SELECT ContactId FROM Activity_FormSubmit WHERE ExportToken = '/e|/s' AND ContactId = '71'")
				.contains("The filter must be specified when the export definition is created"));

		// Seeds 100 account fields so that SELECT * goes over the limit of fewer than 100 selected
		// columns.
		for (int i = 0; i < 100; i++)
			s.put("assets/account/field", entity("name", "Field" + i, "internalName", "M_Field" + i, "dataType", "text"));
		try {
			assertTrue(error(st, "SELECT * FROM Account").contains("The selected column count must be less than 100 in Bulk API."));
		} finally {
			// The account fields are removed even when the assertion fails.
			s.clear("assets/account/field");
		}
	}
}
