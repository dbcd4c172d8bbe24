/*
 * Holds one referral URL, set at construction and never changed.
 */
package DormeTo;

/** A referral URL an LDAP server returned. */
public class Referral {
	private final String url;

	public Referral(String url) {
		this.url = url;
	}
}
