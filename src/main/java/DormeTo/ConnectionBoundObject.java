/*
 * Stores the connection as an untyped Object; disposed starts false and is left for subclasses to
 * set.
 */
package DormeTo;

/** An object tied to a connection, with the flag the dispose pattern sets. */
public class ConnectionBoundObject {
	protected Object connection;
	protected boolean disposed;

	protected ConnectionBoundObject(Object connection) {
		this.connection = connection;
	}
}
