package DormeTo;

/** A symmetric algorithm's settings (sizes in bits) and its encryptor and decryptor. */
public abstract class SymmetricAlgorithm {
	protected KeySizeRange[] legalKeySizes, legalBlockSizes;
	protected int feedbackSize, blockSize, keySize, mode, padding;
	protected byte[] key, iv;

	public void setKey(byte[] key) throws CryptoException {
		this.key = key.clone();
		this.keySize = key.length * 8;
	}

	public void setIv(byte[] iv) throws CryptoException {
		this.iv = iv.clone();
	}

	public abstract void generateKey() throws CryptoException;

	public abstract void generateIv() throws CryptoException;

	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
