/*
 * Hash contract that DigestFactory creates by name. process is an alias of updateInto, so
 * implementers supply reset, updateInto and digest.
 */
package DormeTo;

/**
 * A hash by name (HashAlgorithm). process hashes the bytes and copies them to destination, as
 * updateInto does.
 */
interface Digest {
	void reset() throws CryptoException;

	int updateInto(byte[] source, int srcOffset, int srcLength, byte[] destination, int destOffset) throws CryptoException;

	byte[] digest(byte[] input) throws CryptoException;

	default int process(byte[] source, int srcOffset, int srcLength, byte[] destination, int destOffset) throws CryptoException {
		return updateInto(source, srcOffset, srcLength, destination, destOffset);
	}
}
