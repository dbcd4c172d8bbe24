/*
 * Callback contract: the implementer is handed an InternalConnection to do its work on.
 */
package DormeTo;

/** Whatever works on a connection it is handed (ColumnMetadataReader hands it the one it opens). */
public interface DataProvider {
	void attachConnection(InternalConnection connection);
}
