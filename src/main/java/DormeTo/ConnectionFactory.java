/*
 * Builds the driver's JDBC objects in one place: all three statement kinds are the same statement
 * class and differ only in whether SQL text is given, and result sets are built from flat value
 * arrays.
 */
package DormeTo;

import cdata.jdbc.eloqua.EloquaConnection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Makes the driver's JDBC objects. */
public class ConnectionFactory {
	public static EloquaConnection createConnection(InternalConnection connection) {
		return new EloquaConnection(connection);
	}

	// EloquaConnection passes the licence gate before each of these.
	public static Statement createStatement(EloquaConnection connection) throws SQLException {
		// A null SQL marks the plain statement; the prepared and callable forms pass their SQL
		// text.
		return new EloquaStatement(connection, null);
	}

	public static PreparedStatement createPreparedStatement(String sql, EloquaConnection connection) throws SQLException {
		return new EloquaStatement(connection, sql);
	}

	/** A result over row-major values: each run of cols.length values is one row. */
	public static ListResultSet createResultSet(String[] flatValues, ColumnDefinition[] cols, Statement statement) {
		List<TokenResponse> rows = new ArrayList<TokenResponse>();
		// Only whole rows are read, so leftover values are dropped; e.g. 3 columns and 7 values
		// give two rows, from values 0-2 and 3-5.
		for (int i = 0; i + cols.length <= flatValues.length; i += cols.length) {
			TokenResponse row = new TokenResponse();
			for (int c = 0; c < cols.length; c++)
				row.set(cols[c].name, flatValues[i + c]);
			rows.add(row);
		}
		return new ListResultSet(rows, cols, statement);
	}

	public static CallableStatement createCallableStatement(String sql, EloquaConnection connection) throws SQLException {
		return new EloquaStatement(connection, sql);
	}
}
