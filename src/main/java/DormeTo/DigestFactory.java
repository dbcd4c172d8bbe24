/*
 * Creates hashes by name, MD5 when the name is null, and finishes them through HashAlgorithm.
 */
package DormeTo;

class DigestFactory {
	static Digest create(String algorithm) throws CryptoException {
		return HashAlgorithm.create(algorithm == null ? "MD5" : algorithm);
	}

	/** The hash of everything updated since the last reset. */
	static byte[] finish(Digest digest) throws CryptoException {
		return ((HashAlgorithm) digest).finish();
	}
}
