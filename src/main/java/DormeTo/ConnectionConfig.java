/*
 * Adds no behavior to Properties beyond a fixed serialVersionUID.
 */
package DormeTo;

import java.util.Properties;

/** The connection properties a Database hands its JDBC driver (user, password, driver options). */
public class ConnectionConfig extends Properties {
	private static final long serialVersionUID = 1L;
}
