/*
 * Gives HashAlgorithm .NET-style method names and a digest size in bits. Subclasses set digestBits
 * and implement doFinal, which finish() calls; initialize is reset under another name.
 */
package DormeTo;

/**
 * HashAlgorithm under its computeHash/transformBlock names: computeHash is digest, transformBlock
 * is updateInto, transformFinalBlock is processCopy and doFinal is finish. digestBits is in bits.
 */
public abstract class Digest2 extends HashAlgorithm {
	/**
	 * Set by subclasses; getDigestLength divides it by 8, so 160 gives 20 bytes.
	 */
	protected int digestBits = 0;
	protected byte[] digestBytes = null;

	public void initialize() throws CryptoException2 {
		reset();
	}

	protected abstract byte[] doFinal() throws CryptoException2;

	@Override
	protected byte[] finish() throws CryptoException2 {
		return doFinal();
	}

	@Override
	public int getDigestLength() {
		return digestBits / 8;
	}

	/** Resets after hashing, so the next call (or a new key) starts clean. */
	public byte[] computeHash(byte[] input) throws CryptoException2 {
		byte[] hash = digest(input);
		reset();
		return hash;
	}

	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException2 {
		return updateInto(input, offset, length, output, outputOffset);
	}

	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException2 {
		return processCopy(input, offset, length);
	}
}
