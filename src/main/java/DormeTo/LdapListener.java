/*
 * Every method is abstract, so an implementer must supply all of them, even those it ignores.
 */
package DormeTo;

/** Events of an LdapConnection. */
public interface LdapListener {
	void onConnected(int statusCode, String description);

	void onConnectionStatus(String connectionEvent, int statusCode, String description);

	void onDisconnected(int statusCode, String description);

	void onError(int code, String description);

	/** A non-search operation is done. */
	void onResult(int messageId, String dn, int resultCode, String description);

	/** A search entry (its attributes are in getAttributes() now), or a referral URL followed. */
	void onSearchEntry(int messageId, String dn);

	void onReference(int messageId, String url);

	/** A search is done. */
	void onResponse(int messageId, String dn, int resultCode, String description);

	/** A page of a paged search is done; set cancel[0] to stop fetching pages. */
	void onSearchPage(int messageId, String dn, int resultCode, String description, boolean[] cancel);

	void onExtended(int messageId, String dn, int resultCode, String description, String responseName,
			byte[] responseValue);
}
