package DormeTo;

import cdata.jdbc.eloqua.EloquaConnection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/** Makes the driver's JDBC objects. */
public class ConnectionFactory {
	public static EloquaConnection createConnection(InternalConnection connection) {
		return new EloquaConnection(connection);
	}

	// Placeholders until the SQL layer brings the statements; the licence gate runs before them.
	public static Statement createStatement(EloquaConnection connection) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
	}

	public static PreparedStatement createPreparedStatement(String sql, EloquaConnection connection) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
	}

	public static CallableStatement createCallableStatement(String sql, EloquaConnection connection) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
	}
}
