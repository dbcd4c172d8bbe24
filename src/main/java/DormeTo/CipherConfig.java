/*
 * Sets up a symmetric algorithm with key and block sizes of 8 to 2048 bits in 8-bit steps,
 * defaulting to a 64-bit block and feedback, a 128-bit key, mode 1 and padding 1. It makes random
 * keys and IVs and builds the encryptor and decryptor from the current mode and padding.
 */
package DormeTo;

public class CipherConfig extends SymmetricAlgorithmBase {
    public CipherConfig() {
        this.legalKeySizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
        this.legalBlockSizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
        this.feedbackSize = 64;
        this.blockSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        // Sizes are kept in bits, so the default 128 gives 16 random bytes.
        this.setKey(RandomSource.nextBytes(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        this.setIv(RandomSource.nextBytes(this.blockSize / 8));
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CipherEncryptor(key, iv, this.mode, this.padding);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CipherDecryptor(key, iv, this.mode, this.padding);
    }
}
