/*
 * Holds the Format enum, whose only constant is ADO_NET_SCHEMA.
 */
package DormeTo;

/** How schema rows are asked for (InternalConnection.getColumns). */
public class SchemaOptions {
	public enum Format {
		/** Rows with the JDBC column names and the ADO.NET ones (IsKey, IsReadOnly, IsHidden...). */
		ADO_NET_SCHEMA
	}
}
