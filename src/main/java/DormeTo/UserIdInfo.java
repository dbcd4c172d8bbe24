package DormeTo;

/**
 * One user id of a key, as listed for KeyMonitor.reportUserId. Times in milliseconds, expiration
 * in seconds after creation (0 never).
 */
class UserIdInfo {
	private final String userId;
	private final String keyType;
	private final int algorithm;
	private final int bitLength;
	private final int keyId;
	private final long date;
	private final long expiration;
	private final int status;

	UserIdInfo(String userId, String keyType, int algorithm, int bitLength, int keyId, long date,
			long expiration, int status) {
		this.userId = userId;
		this.keyType = keyType;
		this.algorithm = algorithm;
		this.bitLength = bitLength;
		this.keyId = keyId;
		this.date = date;
		this.expiration = expiration;
		this.status = status;
	}

	String getUserId() { return userId; }
	String getKeyType() { return keyType; }
	int getAlgorithm() { return algorithm; }
	int getBitLength() { return bitLength; }
	int getKeyId() { return keyId; }
	long getDate() { return date; }
	long getExpiration() { return expiration; }
	int getStatus() { return status; }
}
