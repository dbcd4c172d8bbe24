/*
 * Checks the Eloqua JDBC driver's entry points. The tests open connections through DriverManager
 * with each accepted URL prefix, check which URLs the driver refuses, and see how settings from
 * the URL and from a Properties object are merged and reported by getPropertyInfo. They also cover
 * how connecting and statement creation fail. A URL setting wins over the same setting in
 * Properties, and setting names match regardless of case and spaces.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;
import cdata.jdbc.eloqua.EloquaDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverStartTest {
	@Test
	void connectsWithEachPrefixAndUrlValuesWinOverProperties() throws Exception {
		// All three prefixes reach the same driver, and each must yield an EloquaConnection whose
		// metadata reports the User taken from the URL.
		for (String prefix : new String[] { "jdbc:eloqua:", "jdbc:cdata:eloqua:", "jdbc:rssbus:eloqua:" }) {
			Connection c = DriverManager.getConnection(prefix + "Company=Acme;User=ann;Password=pw");
			assertTrue(c instanceof EloquaConnection);
			assertEquals("ann", c.getMetaData().getUserName());
			c.close();
			// close() must leave the connection reporting itself closed, so each pass of the loop
			// checks a fresh connection.
			assertTrue(c.isClosed());
		}
		Properties info = new Properties();
		info.setProperty("User", "bob");
		info.setProperty("Page Size", "90");
		info.setProperty("Pagesize", "80");
		// The URL writes "Page size = 70" with spaces around '=' and its own capitalisation, while
		// info holds both "Page Size" and "Pagesize". Because getSetting("PAGESIZE") returns "70",
		// names are matched ignoring case and spaces, and the URL value beats both Properties
		// entries.
		EloquaConnection c = (EloquaConnection)DriverManager.getConnection("jdbc:eloqua:User=ann; Page size = 70", info);
		assertEquals("ann", c.getMetaData().getUserName());
		assertEquals("70", c.internalConnection.getSetting("PAGESIZE"));
		// Neither the URL nor info sets timeout, so "60" is the value the connection falls back
		// to.
		assertEquals("60", c.internalConnection.getSetting("timeout"));
		assertEquals("ExampleSoft JDBC Driver for Eloqua 2015", c.getMetaData().getDatabaseProductName());
		assertEquals(15, c.getMetaData().getDatabaseMajorVersion());
	}

	@Test
	void refusesOtherUrls() throws Exception {
		EloquaDriver d = new EloquaDriver();
		// The right prefix followed by "//x" instead of name=value settings is refused, so
		// matching the prefix alone is not enough.
		assertFalse(d.acceptsURL("jdbc:eloqua://x"));
		assertFalse(d.acceptsURL("jdbc:other:User=a"));
		// For a URL it does not accept, connect returns null rather than throwing, as JDBC asks,
		// so DriverManager can go on to other registered drivers.
		assertNull(d.connect("jdbc:other:User=a", new Properties()));
		// The prefix match ignores case.
		assertTrue(d.acceptsURL("JDBC:ELOQUA:User=a"));
	}

	@Test
	void propertyInfoIsSortedWithUrlValuesFirst() throws Exception {
		Properties info = new Properties();
		info.setProperty("user", "bob");
		info.setProperty("timeout", "9");
		DriverPropertyInfo[] props = new EloquaDriver().getPropertyInfo(
				"jdbc:eloqua:User=ann;Password=\"p;w\";Bulk Polling Interval=300", info);
		List<String> names = new ArrayList<String>();
		for (DriverPropertyInfo p : props)
			names.add(p.name);
		// Copying and sorting the names, then comparing with the original order, proves
		// getPropertyInfo already returns them in ascending String order.
		List<String> sorted = new ArrayList<String>(names);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, names);
		assertEquals(46, props.length);
		// Names come back in the driver's own form, looked up here exactly as they stand: "User"
		// as "user " and "Bulk Polling Interval" as "bulkpollinginterval". The URL's "ann" wins
		// over info's "bob".
		assertEquals("ann", value(props, "user "));
		// A double-quoted URL value keeps its semicolon instead of ending the setting there.
		assertEquals("p;w", value(props, "password "));
		assertEquals("300", value(props, "bulkpollinginterval"));
		// timeout appears only in info, so info's "9" is used; pagesize is set by neither source
		// and reports "500".
		assertEquals("9", value(props, "timeout"));
		assertEquals("500", value(props, "pagesize"));
	}

	/**
	 * Matches the name exactly, case and trailing spaces included, and throws AssertionError so a
	 * missing property fails the test and names it.
	 */
	private static String value(DriverPropertyInfo[] props, String name) {
		for (DriverPropertyInfo p : props)
			if (p.name.equals(name))
				return p.value;
		throw new AssertionError("no property " + name);
	}

	@Test
	void statementsAreRefusedWithoutLicence() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:eloqua:Company=Acme;User=ann;Password=pw");
		String msg = "Could not find a valid license for using";
		// The connection itself opens without a licence; each way of creating a statement throws a
		// RuntimeException carrying the licence message.
		assertTrue(assertThrows(RuntimeException.class, () -> c.createStatement()).getMessage().contains(msg));
		assertTrue(assertThrows(RuntimeException.class, () -> c.prepareStatement("select * from Contact")).getMessage().contains(msg));
		assertTrue(assertThrows(RuntimeException.class, () -> c.prepareCall("{call GetExportDefinition(?)}")).getMessage().contains(msg));
		// Bad options fail before the licence check.
		assertThrows(SQLException.class, () -> c.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY));
		assertEquals("", EloquaDriver.getRTK());
	}

	@Test
	void badSettingFailsTheConnectAsDriverException() {
		// "soon" is not a number and "maybe" is not a boolean. Either value makes the connect
		// itself throw DriverException, before any statement is made.
		assertThrows(DriverException.class, () -> DriverManager.getConnection("jdbc:eloqua:User=ann;Timeout=soon"));
		assertThrows(DriverException.class, () -> DriverManager.getConnection("jdbc:eloqua:UseBulkAPI=maybe"));
	}
}
