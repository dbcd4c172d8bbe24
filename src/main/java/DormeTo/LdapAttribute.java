/*
 * Holds one immutable attribute value. A null name becomes "" and a null value becomes
 * SocketClient.EMPTY_BYTES.
 */
package DormeTo;

/**
 * One attribute value of an LDAP entry, or of a request. An empty name means another value of the
 * attribute before it. operation (for modify): 0 add, 1 delete, 2 replace.
 */
public class LdapAttribute {
	private final String name;
	private final byte[] value;
	private final int operation;

	/**
	 * owner is accepted but not stored.
	 */
	public LdapAttribute(LdapConnection owner, String name, byte[] value, int operation) {
		this.name = name == null ? "" : name;
		this.value = value == null ? SocketClient.EMPTY_BYTES : value;
		this.operation = operation;
	}

	public String getName() {
		return name;
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * Returns the same array as getValue, uncopied, so a caller's writes show through both.
	 */
	public byte[] getRawValue() {
		return value;
	}

	public int getOperation() {
		return operation;
	}
}
