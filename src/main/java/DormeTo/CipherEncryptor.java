/*
 * The key is expanded once, in the constructor, into roundKeys, and applyKeySchedule transforms
 * the inherited block buffer with them in the direction decrypting selects.
 */
package DormeTo;

/**
 * The cipher of CipherConfig: XTEA (64-bit block, 128-bit key) through the block-mode engine.
 */
class CipherEncryptor extends BlockCipherModeBase {
	private final int[] roundKeys = new int[4];

	CipherEncryptor(byte[] key, byte[] iv, int mode, int padding) {
		// The block size of 8 bytes and the key size of 128 bits are fixed here, whatever key
		// array is passed.
		super(iv, 8, 128, mode, padding);
		// Its class gives the direction, so 3 and 4 stay BlockCipherMode's CFB and CTR.
		((BlockCipherMode) this).mode = mode;
		// Set after super so it overrides the base setting; CipherDecryptor sets it to true
		// afterwards.
		decrypting = false;
		Xtea.expandKey(key, roundKeys);
	}

	@Override
	protected void applyKeySchedule() {
		if (decrypting)
			Xtea.decryptBlock(block, roundKeys);
		else
			Xtea.encryptBlock(block, roundKeys);
	}
}
