/*
 * Checks the driver's cache settings from end to end. A query run with AutoCache writes its rows
 * into a SQLite file in a per-test temporary directory, and with CacheMetadata it also writes the
 * column descriptions. A later connection with Offline reads those rows back even while the
 * identity URL points at a closed port. A second case adds a field between two queries and expects
 * the cached Account table to gain that column. A third shows QueryCache returning the first rows
 * again for identical SQL text. Every query opens a fresh connection, so each setting applies only
 * to its own connection string.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AutoCache, Offline, CacheMetadata and QueryCache through the statement against the stand-in; the cache a SQLite file. */
class CacheTest {
	/**
	 * JUnit gives each test a new empty directory, so both tests can name their file cache.db
	 * without sharing it.
	 */
	@TempDir
	File dir;

	private static Statement statement(String more) throws SQLException {
		// StandIn.url appends the given settings to the connection URL, and the cast requires
		// DriverManager to pick the driver's EloquaConnection.
		return ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(StandIn.url(more)));
	}

	private static List<String> column(ResultSet rs) throws SQLException {
		List<String> out = new ArrayList<String>();
		while (rs.next())
			out.add(rs.getString(1));
		return out;
	}

	private static void campaign(String name) {
		// Each call adds one more record under "data/account" holding only a name. Records build
		// up and other tests may leave some behind, which is why the checks use contains rather
		// than exact lists.
		StandIn.get().put("data/account", new java.util.HashMap<String, Object>(Collections.singletonMap("name", name)));
	}

	@Test
	void autoCacheFillsTheFileAndOfflineAnswersFromItWithoutTheNetwork() throws Exception {
		campaign("CacheA");
		campaign("CacheB");
		String file = new File(dir, "cache.db").getPath();
		String sql = "SELECT Name FROM Account ORDER BY Name";
		List<String> live = column(statement("AutoCache=true;CacheMetadata=true;CacheLocation=" + file).executeQuery(sql));
		assertTrue(live.containsAll(Arrays.asList("CacheA", "CacheB")));
		Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + file);
		assertEquals(live, column(sqlite.createStatement().executeQuery(sql)));
		// CacheMetadata must have stored at least one row describing Account's columns in
		// sys_cachedcolumns.
		assertFalse(column(sqlite.createStatement().executeQuery("SELECT Value FROM sys_cachedcolumns WHERE TableName = 'Account'")).isEmpty());
		sqlite.close();

		// The identity lookup (every new connection's first request) goes to a port where nothing listens.
		String identity = EloquaConstants.identityUrl;
		// Port 0 asks the OS for a free port; closing the socket right away leaves a port where
		// nothing listens, so the identity request is refused.
		ServerSocket free = new ServerSocket(0);
		EloquaConstants.identityUrl = "http://127.0.0.1:" + free.getLocalPort() + "/id";
		free.close();
		try {
			// A connection without Offline needs the identity lookup first, so it fails before
			// running the query.
			assertThrows(SQLException.class, () -> statement("").executeQuery(sql));
			// Offline answers from the SQLite file alone, and SELECT * returns every cached
			// column, not only the Name that was queried live.
			ResultSet rs = statement("Offline=true;CacheMetadata=true;CacheLocation=" + file).executeQuery("SELECT * FROM Account WHERE Name = 'CacheB'");
			assertTrue(rs.next());
			assertEquals("CacheB", rs.getString("Name"));
			assertNotNull(rs.getString("ID"));
			// CacheMetadata kept the columns and their types.
			assertEquals(java.sql.Types.TIMESTAMP, rs.getMetaData().getColumnType(rs.findColumn("CreatedAt")));
			assertFalse(rs.next());
		} finally {
			// The identity URL is a static field, so it is restored in finally to keep later tests
			// off the dead port.
			EloquaConstants.identityUrl = identity;
		}
	}

	@Test
	void autoCacheAddsTheColumnsATableGained() throws Exception {
		campaign("GrowA");
		String file = new File(dir, "cache.db").getPath(), url = "AutoCache=true;CacheLocation=" + file;
		List<String> live = column(statement(url).executeQuery("SELECT Name FROM Account"));
		// From here on, Account's field list includes M_Tier1, so the second connection sees a
		// wider table than the first one cached.
		StandIn.get().put("assets/account/field", new java.util.HashMap<String, Object>(Collections.singletonMap("internalName", "M_Tier1")));
		try {
			assertEquals(live, column(statement(url).executeQuery("SELECT Name FROM Account")));
			Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + file);
			// The new column must exist in the cached table with one value per row, even though
			// the query selected only Name.
			assertEquals(live.size(), column(sqlite.createStatement().executeQuery("SELECT M_Tier1 FROM Account")).size());
			sqlite.close();
		} finally {
			// The added field is removed again so other tests see Account's original columns.
			StandIn.get().clear("assets/account/field");
		}
	}

	@Test
	void queryCacheReusesAnIdenticalQuerysRows() throws Exception {
		campaign("QcA");
		// One statement with QueryCache=60 runs all three queries, so they share its cached
		// results.
		Statement st = statement("QueryCache=60");
		String sql = "SELECT Name FROM Account";
		List<String> first = column(st.executeQuery(sql));
		assertTrue(first.contains("QcA"));
		campaign("QcB");
		// QcB was added after the first run, yet the same SQL text returns the first list
		// unchanged.
		assertEquals(first, column(st.executeQuery(sql)));
		// Appending ORDER BY changes the text, so this query misses the cache, goes live and sees
		// QcB.
		assertTrue(column(st.executeQuery(sql + " ORDER BY Name")).contains("QcB"));
	}
}
