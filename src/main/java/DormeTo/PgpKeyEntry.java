/*
 * Wraps a newly generated OpenPGP key as a key ring entry: createKey has PgpKey generate the key,
 * then copies its secret key, public key and passphrase into a fresh PgpKeyEntry.
 */
package DormeTo;

/**
 * A key as held in a KeyRing.
 */
class PgpKeyEntry extends PgpKey {
	PgpKeyEntry() {
		super();
	}

	/** passphrase protects the new secret key and is kept to unlock it. */
	public static PgpKeyEntry createKey(String userId, String passphrase, int keyUsage, byte hashId,
			byte symId, byte pkId, int keyBits, int subKeyBits, int expires, boolean legacy)
			throws CryptoException {
		PgpKey key = PgpKey.createKey(userId, passphrase, keyUsage, hashId, symId, pkId, keyBits,
				subKeyBits, expires, legacy);
		PgpKeyEntry entry = new PgpKeyEntry();
		entry.setSecretKey(key.getSecretKey());
		entry.setPublicKey(key.getPublicKey());
		entry.setPassphrase(key.getPassphrase());
		return entry;
	}
}
