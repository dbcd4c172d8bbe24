/*
 * Every method has an empty default, so an implementer overrides only the reports it wants.
 * lookupKey answers null until overridden, which callers read as an unknown key.
 */
package DormeTo;

/**
 * Receives what a key and its ring report: messages, status, errors, key changes, user ids and
 * signature checks. Status codes: 0 unchecked, 1 bad, 2 good, 3 signer not found, 4 skipped.
 */
public interface KeyMonitor {
	default void selectUserId(String userIdFilter) {
	}

	/** The key with this id text, or null when the monitor does not know it. */
	default PgpKey lookupKey(String keyIdText) {
		return null;
	}

	default void info(String message) {
	}

	default void onMessage(String message) {
	}

	default void onStatus(String status) {
	}

	default void onError(int code, String message) {
	}

	default void onKeyChanged(PgpKeyEntry key, boolean publicChanged, boolean secretChanged) {
	}

	/**
	 * status takes one of the codes listed above.
	 */
	default void reportUserId(String userId, String keyType, String algorithm, int bits, int keyId,
			String keyIdHex, String created, String expires, int status) {
	}

	/**
	 * sigType is the signature's type number, and status uses the same codes as reportUserId.
	 */
	default void reportSignature(String userId, String signerKeyId, String signerUserId,
			String algorithm, String hashAlgorithm, String date, int sigType, int status) {
	}
}
