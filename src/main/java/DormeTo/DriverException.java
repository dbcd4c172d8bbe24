/*
 * A plain SQLException carrying only a message, with no SQL state and vendor code 0.
 */
package DormeTo;

import java.sql.SQLException;

public class DriverException extends SQLException {
	public DriverException(String message) {
		super(message);
	}
}
