package DormeTo;

/**
 * Helper class for Key derivation.
 *
 */
class KeyDerivation {

	byte[] encKey = null;
	byte[] macKey = null;
	byte[] iv     = null;

	// cached values
	int keyLength = 0;
	byte[] salt = new byte[0];
	byte[] lastRootKey = new byte[0];
	boolean cacheEnabled = false;

	/**
	 * Creates a new instance of KeyDerivation
	 */
	public KeyDerivation() {
	}

	/**
	 * Sets whether salt caching mechanism is enabled.
	 *
	 * @param cacheEnabled Flag indicating whether salt caching is enabled.
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * Gets the encryption key.
	 *
	 * @return The encryption key.
	 */
  	public byte[] getEncKey() {
  		return encKey;
  	}

  	/**
  	 * Gets the MAC key.
  	 *
  	 * @return The MAC key.
  	 */
  	public byte[] getMacKey() {
  		return macKey;
  	}

  	/**
  	 * Gets the initialization vector.
  	 *
  	 * @return The initialization vector.
  	 */
  	public byte[] getIv() {
  		return iv;
  	}

  	/**
  	 * Gets the cached salt.
  	 *
  	 * @return The salt.
  	 */
  	public byte[] getSalt() {
  		return salt;
  	}

  	/**
  	 * Derive the intermediate encryption and mac keys for a given salt.
  	 *
  	 * @param rootKey The root key.
  	 * @param salt Salt to apply.
  	 * @param algoRef the {@link AlgorithmRef} to determine the key lengths
  	 * @throws CryptoException2 If crypto operation fails.
  	 */
  	public void deriveKeys(byte[] rootKey, byte[] salt, AlgorithmRef algoRef) throws CryptoException2 {

  		// Keys are re-derived only when the root key, salt or key length changes.
  		if (Strings.areEqual(rootKey, lastRootKey) &&
  			Strings.areEqual(salt, this.salt) &&
  			keyLength == algoRef.getKeyLength()) {

  			// already have keys
  			return;
  		}

		// derive our encryption and mac keys
		PasswordKeyDeriver pbkdf = new PasswordKeyDeriver(rootKey, salt, 1000);
		int keyLength = algoRef.getKeyLength();

		// Derives 2 + 2*keyLength bytes. For keyLength 16 that is 34 bytes: encKey takes bytes
		// 0–15, macKey bytes 16–31 and iv bytes 32–33.
		byte[] derivedKeys = pbkdf.deriveBytes(2 + (keyLength * 2));
		encKey = new byte[keyLength];
		macKey = new byte[keyLength];
		iv     = new byte[2];

		System.arraycopy(derivedKeys,0,encKey,0,keyLength);
		System.arraycopy(derivedKeys,keyLength,macKey,0,keyLength);
		System.arraycopy(derivedKeys,keyLength*2, iv,0,2);

		// update cached values representing the current
		// state of key generation
		lastRootKey = rootKey;
		this.salt = salt;
		this.keyLength = algoRef.getKeyLength();

	}

	/**
	 * Derive the intermediate encryption and mac keys from a randomly generated
	 * salt based on algorithm specified.
	 *
	 * @param rootKey The root key.
	 * @param algoRef the {@link AlgorithmRef} to determine the salt and key lengths
	 * @throws Exception If crypto operation fails.
	 */
	public void deriveKeysWithSalt(byte[] rootKey, AlgorithmRef algoRef) throws Exception {
		byte[] salt = null;
		// A cached salt is reused only when caching is on and its length matches what the
		// algorithm asks for. Otherwise a fresh random salt is drawn.
		if (cacheEnabled && this.salt.length == algoRef.getSaltLength()) {
			// reuse the cached salt
			salt = this.salt;
		} else {
			// generate a new salt
			salt = DigestUtil.randomBytes(algoRef.getSaltLength());
		}
		deriveKeys(rootKey, salt, algoRef);
	}

}
