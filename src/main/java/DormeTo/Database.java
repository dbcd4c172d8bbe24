/*
 * Holds one JDBC connection and one current statement as mutable state. connect() must run before
 * prepare(), addParameter() and execute(), in that order; disconnect() closes both and clears
 * them.
 */
package DormeTo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC database SqlHelper works on: the driver class (loaded when given; else DriverManager
 * finds a driver for the URL), the URL and its connection properties. prepare() readies one
 * statement, addParameter() binds its next value, execute() runs it; a query's rows are then in
 * getResults().
 */
public class Database {
	private final String driver;
	private final String url;
	private final ConnectionConfig options;
	private Connection connection;
	private PreparedStatement statement;
	private boolean query;
	/**
	 * Position of the last bound parameter; JDBC positions start at 1, so addParameter increments
	 * before it binds.
	 */
	private int parameter;
	private ResultSet results;

	public Database(String driver, String url, ConnectionConfig options) {
		// A null driver becomes empty, which connect() takes as no class to load.
		this.driver = driver == null ? "" : driver;
		this.url = url;
		// Null options become an empty ConnectionConfig, which DriverManager receives as the
		// connection properties.
		this.options = options == null ? new ConnectionConfig() : options;
	}

	public String getDriver() {
		return driver;
	}

	public boolean isClosed() throws SQLException {
		// True before connect() as well as after disconnect() or a close by the driver.
		return connection == null || connection.isClosed();
	}

	public void connect() throws SQLException {
		if (driver.length() > 0)
			try {
				// Loading the class lets its static initializer register the driver with
				// DriverManager.
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("The cache driver " + driver + " was not found.", e);
			}
		connection = DriverManager.getConnection(url, options);
	}

	public void disconnect() throws SQLException {
		if (statement != null)
			statement.close();
		if (connection != null)
			connection.close();
		// Clearing both fields makes isClosed() report true afterwards.
		statement = null;
		connection = null;
	}

	public String[] getTableNames() throws SQLException {
		return SqlHelper.listTables(connection);
	}

	/** The name in double quotes (standard SQL), quotes inside it doubled. */
	public String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** Readies sql; query is true for a statement that gives rows. */
	public void prepare(String sql, boolean query) throws SQLException {
		// Only one statement is held at a time; closing the old one also discards its open result
		// set.
		if (statement != null)
			statement.close();
		statement = connection.prepareStatement(sql);
		this.query = query;
		// The next addParameter binds position 1 again, and results from an earlier statement are
		// dropped.
		parameter = 0;
		results = null;
	}

	/** Binds the next parameter as the java.sql.Types type. */
	public void addParameter(int type, Object value) throws SQLException {
		// First call binds position 1, the second position 2, and so on until the next prepare().
		parameter++;
		if (value == null)
			statement.setNull(parameter, type);
		else
			statement.setObject(parameter, value, type);
	}

	public void execute() throws SQLException {
		if (query)
			results = statement.executeQuery();
		else
			statement.execute();
	}

	public ResultSet getResults() {
		return results;
	}
}
