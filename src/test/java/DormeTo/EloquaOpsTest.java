/*
 * Runs SQL against Eloqua-shaped tables and checks both the returned rows and what the store
 * behind StandIn.get() received. Each test first seeds entities into that store under REST-style
 * paths, such as "assets/campaign" or "data/contact". It then queries or updates through a
 * Statement from statement(), and reads the store back with all(path) to see what the driver
 * wrote. Paging is driven by the Pagesize setting in StandIn.url, and sign-in is exercised with a
 * wrong password and with an issued bearer token.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import stubs.EloquaStandIn;

/** SQL through the statements, the catalog scripts and the Eloqua ops to the stand-in and back. */
class EloquaOpsTest {
	/**
	 * Opens a new connection for each call and wraps it with ConnectionFactory.createStatement.
	 * The connection is never closed here, so each Statement keeps its own connection.
	 */
	private static Statement statement(String url) throws SQLException {
		return ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(url));
	}

	/**
	 * Takes alternating key and value arguments. A LinkedHashMap keeps insertion order, so
	 * toString is predictable, as the check of "{id=100100, value=South}" relies on. Keys must be
	 * Strings, and an odd number of arguments fails at kv[i + 1].
	 */
	static Map<String, Object> entity(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Arrays.asList alone has a fixed size, so the copy gives a list that can still be changed.
	 */
	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** Each row as its values joined by "|". */
	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> out = new ArrayList<String>();
		// The column count is read once from the metadata and used for every row. A SQL NULL is
		// printed as "null", so a row with Id 7 and Name Spring reads "7|Spring".
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i <= n; i++)
				b.append(i > 1 ? "|" : "").append(rs.getString(i));
			out.add(b.toString());
		}
		return out;
	}

	@Test
	void selectsWithCriteriaOrderLimitAndPages() throws Exception {
		EloquaStandIn s = StandIn.get();
		String spring = null;
		for (String name : new String[] { "Spring", "Summer", "Autumn" }) {
			Object id = s.put("assets/campaign", entity("name", name, "product", "P-" + name)).get("id");
			// Only the first id assigned is kept, so spring holds the id of the "Spring" campaign.
			spring = spring == null ? (String) id : spring;
		}
		// Pagesize=2: three campaigns take two pages, the second asked for with rows@next.
		Statement st = statement(StandIn.url("Pagesize=2"));
		assertEquals(Arrays.asList(spring + "|Spring"), rows(st.executeQuery("SELECT Id, Name FROM Campaign WHERE Name = 'Spring'")));
		assertEquals(Arrays.asList("Autumn|P-Autumn", "Spring|P-Spring", "Summer|P-Summer"),
				rows(st.executeQuery("SELECT Name, Product FROM Campaign ORDER BY Name")));
		// DESC orders Summer, Spring, Autumn. OFFSET 1 skips Summer, and LIMIT 2 then yields
		// Spring and Autumn.
		assertEquals(Arrays.asList("Spring", "Autumn"), rows(st.executeQuery("SELECT Name FROM Campaign ORDER BY Name DESC LIMIT 2 OFFSET 1")));
		// sys_tablecolumns reports StartAt with the datetime type; the equality check on it below
		// is rejected because of that type.
		assertTrue(rows(st.executeQuery("SELECT ColumnName, SystemDataType FROM sys_tablecolumns WHERE TableName = 'Campaign'"))
				.contains("StartAt|datetime"));
		assertTrue(rows(st.executeQuery("SELECT ColumnName, SystemDataType FROM sys_tablecolumns WHERE TableName = 'ContactList'"))
				.contains("ScheduledFor|datetime"));
		// Table is sys_data's input, not a criterion sent to Eloqua.
		assertEquals(Arrays.asList(spring), rows(st.executeQuery("SELECT Id FROM sys_data WHERE Table = 'Campaign' AND Name = 'Spring'")));

		// An equality criterion on a datetime column fails with a SQLException rather than
		// returning rows.
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Id FROM Campaign WHERE StartAt = '2020-01-01'"));
		assertTrue(e.getMessage().contains("cannot be used with datetime columns"));
		// The same Statement still works after the failed query.
		assertEquals(Arrays.asList("Summer"), rows(st.executeQuery("SELECT Name FROM Campaign WHERE Product = 'P-Summer'")));
	}

	@Test
	void customFieldsCustomObjectsAndActivities() throws Exception {
		EloquaStandIn s = StandIn.get();
		// A contact field's internalName becomes the column name, so C_Region1 reads the field
		// with id 100100.
		s.put("assets/contact/field", entity("id", "100100", "name", "Region", "internalName", "C_Region1", "dataType", "text"));
		s.put("assets/contact/field", entity("id", "100101", "name", "Size", "internalName", "C_Size1", "dataType", "text"));
		// The contact refers to each custom field by its id inside fieldValues, in the order the
		// later SELECT lists the columns.
		s.put("data/contact", entity("emailAddress", "ann@x.org", "firstName", "Ann",
				"fieldValues", list(entity("id", "100100", "value", "North"), entity("id", "100101", "value", "Tall"))));
		s.put("assets/customObject", entity("id", "70", "name", "Events",
				"fields", list(entity("id", "501", "name", "Venue", "internalName", "Venue1", "dataType", "text"))));
		// Custom object 70, named "Events", is read as table Custom_Events. The record id assigned
		// here is the first column of SELECT *.
		Object record = s.put("data/customObject/70", entity("fieldValues", list(entity("id", "501", "value", "Hall")))).get("id");
		// activityDate is given as seconds since 1970 in text. The type decides the table, so the
		// EmailSend row never shows up in Activity_EmailOpen.
		s.put("activities", entity("type", "EmailOpen", "contactId", "5", "name", "Open 1", "activityDate", "1700000000"));
		s.put("activities", entity("type", "EmailOpen", "contactId", "6", "name", "Open 2", "activityDate", "1700000000"));
		s.put("activities", entity("type", "EmailSend", "contactId", "5", "name", "Send 1", "activityDate", "1700000000"));

		Statement st = statement(StandIn.url(""));
		// The second fieldValues entry is read from its own columns (fieldvalues_1_id/_value).
		assertEquals(Arrays.asList("ann@x.org|Ann|North|Tall"), rows(st.executeQuery("SELECT EmailAddress, FirstName, C_Region1, C_Size1 FROM Contact")));
		assertEquals(Arrays.asList(record + "|Hall"), rows(st.executeQuery("SELECT * FROM Custom_Events")));
		s.put("data/customObject/70", entity("fieldValues", list(entity("id", "501", "value", "Arena"))));
		// Both "Arena" and "Hall" sort after "A", so the criterion keeps both records, and ORDER
		// BY returns them ascending.
		assertEquals(Arrays.asList("Arena", "Hall"), rows(st.executeQuery("SELECT Venue1 FROM Custom_Events WHERE Venue1 > 'A' ORDER BY Venue1")));
		// Only Open 1 matches: Open 2 belongs to contact 6, and Send 1 belongs to another activity
		// table.
		assertEquals(Arrays.asList("Open 1|5"), rows(st.executeQuery("SELECT Name, ContactId FROM Activity_EmailOpen WHERE ContactId = '5'")));
		// An OFFSET past a page asks for that page in pages of Pagesize rows.
		s.put("activities", entity("type", "EmailOpen", "contactId", "5", "name", "Open 3", "activityDate", "1700000000"));
		// With rows of one per page, Open 1 is on the first page, and the second page holds Open
		// 3.
		assertEquals(Arrays.asList("Open 3"), rows(statement(StandIn.url("Pagesize=1"))
				.executeQuery("SELECT Name FROM Activity_EmailOpen WHERE ContactId = '5' LIMIT 1 OFFSET 1")));
		// A custom field is written as a fieldValues entry under its id.
		st.executeUpdate("INSERT INTO Contact (EmailAddress, C_Region1) VALUES ('bo@x.org', 'South')");
		// The new contact is the second stored, at index 1, after Ann. Only the column that was
		// set appears in its fieldValues.
		assertEquals("[{id=100100, value=South}]", s.all("data/contact").get(1).get("fieldValues").toString());
		assertEquals(Arrays.asList("bo@x.org|South"), rows(st.executeQuery("SELECT EmailAddress, C_Region1 FROM Contact WHERE EmailAddress = 'bo@x.org'")));
		// Both North and South sort after "M", and DESC puts South, Bo's, first.
		assertEquals(Arrays.asList("bo@x.org", "ann@x.org"), rows(st.executeQuery("SELECT EmailAddress FROM Contact WHERE C_Region1 > 'M' ORDER BY C_Region1 DESC")));
		// Activity tables need a ContactId criterion; without one the query fails.
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Name FROM Activity_EmailOpen"));
		assertTrue(e.getMessage().contains("The ContactId must be specified"));
	}

	@Test
	void insertsUpdatesAndDeletesContactLists() throws Exception {
		EloquaStandIn s = StandIn.get();
		Statement st = statement(StandIn.url(""));
		// The update count of 1 is the one inserted list.
		assertEquals(1, st.executeUpdate("INSERT INTO ContactList (Name, Description, ScheduledFor) VALUES ('Fall', 'new', '2024-01-02 03:04:05')"));

		// The Id the service assigned is handed back through getGeneratedKeys.
		ResultSet keys = st.getGeneratedKeys();
		assertTrue(keys.next());
		String id = keys.getString("Id");
		// The store held no lists before, so the new one is at index 0.
		Map<String, Object> stored = s.all("assets/contact/list").get(0);
		// A datetime value goes to Eloqua as seconds since 1970 and comes back as a date.
		assertEquals(Arrays.asList(id, "Fall", "new", "1704164645"),
				Arrays.asList(stored.get("id"), stored.get("name"), stored.get("description"), stored.get("scheduledFor")));
		// Reading back turns the stored seconds into the same "yyyy-MM-dd HH:mm:ss" text that was
		// inserted.
		assertEquals(Arrays.asList("Fall|2024-01-02 03:04:05"), rows(st.executeQuery("SELECT Name, ScheduledFor FROM ContactList")));

		assertEquals(1, st.executeUpdate("UPDATE ContactList SET Description = 'changed' WHERE Id = '" + id + "'"));
		assertEquals("changed", s.all("assets/contact/list").get(0).get("description"));
		// A java.sql.Timestamp value (its text has a fraction) goes to Eloqua as seconds since 1970.
		PreparedStatement ps = ConnectionFactory.createPreparedStatement("UPDATE ContactList SET ScheduledFor = ? WHERE Id = ?", (EloquaConnection) st.getConnection());
		ps.setTimestamp(1, Timestamp.valueOf("2024-07-08 09:10:11"));
		ps.setString(2, id);
		assertEquals(1, ps.executeUpdate());
		// The expected seconds match the Timestamp's text read as UTC, with its zero fraction
		// dropped, and the value is stored as a String.
		assertEquals("1720429811", s.all("assets/contact/list").get(0).get("scheduledFor"));
		assertEquals(Arrays.asList(id + "|Fall|changed"), rows(st.executeQuery("SELECT Id, Name, Description FROM ContactList")));
		assertEquals(1, st.executeUpdate("DELETE FROM ContactList WHERE Id = '" + id + "'"));
		// DELETE by Id removes the entity from the store and leaves the list empty.
		assertTrue(s.all("assets/contact/list").isEmpty());

		// The same through sys_data, named directly.
		st.executeUpdate("INSERT INTO sys_data (Table, Name) VALUES ('ContactList', 'Direct')");
		assertEquals("Direct", s.all("assets/contact/list").get(0).get("name"));
		// A sys_data insert was not followed by getGeneratedKeys here, so the new id is read from
		// the store.
		id = (String) s.all("assets/contact/list").get(0).get("id");
		assertEquals(1, st.executeUpdate("DELETE FROM sys_data WHERE Table = 'ContactList' AND Id = '" + id + "'"));
		assertTrue(s.all("assets/contact/list").isEmpty());
		// With UseBulkAPI=true the same INSERT fails with a SQLException naming the refused
		// operation.
		SQLException e = assertThrows(SQLException.class,
				() -> statement(StandIn.url("UseBulkAPI=true")).executeUpdate("INSERT INTO ContactList (Name) VALUES ('Bulk')"));
		assertTrue(e.getMessage().contains("'INSERT' is not supported in Bulk API"));
	}

	@Test
	void systemTablesAndSignIn() throws Exception {
		EloquaStandIn s = StandIn.get();
		// sys_connect only checks the sign-in, and a successful one returns no rows.
		assertEquals(0, rows(statement(StandIn.url("")).executeQuery("SELECT * FROM sys_connect")).size());
		// A wrong password fails at the first query, and the service's 401 status shows in the
		// SQLException message.
		SQLException e = assertThrows(SQLException.class, () -> statement("jdbc:eloqua:Company=Acme;User=ann;Password=bad")
				.executeQuery("SELECT * FROM sys_connect"));
		assertTrue(e.getMessage().contains("401"));
		// A bearer token signs in without a password.
		s.put("assets/email/group", entity("name", "News"));
		// The URL carries only the issued token, with no Company, User or Password.
		Statement st = statement("jdbc:eloqua:OAuthAccessToken=" + s.issueToken());
		// The group seeded under "assets/email/group" is read back through the EmailGroup table.
		assertEquals(Arrays.asList("News"), rows(st.executeQuery("SELECT Name FROM EmailGroup")));
	}
}
