/*
 * Static shortcuts over Digest2: creating a hash by name, the digest size, the last hash made, and
 * random bytes from RandomSource.
 */
package DormeTo;

class DigestUtil {
	static Digest2 create(String algorithm) throws CryptoException2 {
		return (Digest2) HashAlgorithm.create(algorithm);
	}

	/** In bits. */
	static int getHashSize(Digest2 digest) {
		return digest.digestBits;
	}

	/** The hash the last transformFinalBlock (or computeHash) made. */
	static byte[] getHash(Digest2 digest) {
		return digest.getBuffer();
	}

	static byte[] randomBytes(int length) {
		return RandomSource.nextBytes(length);
	}
}
