/*
 * Static wrappers over Xtea: expandKey builds a new four-int schedule from the key bytes, and the
 * block calls then take that schedule unchanged.
 */
package DormeTo;

/**
 * The 64-bit block cipher of KeyScheduledCipher (and, through BlockCipherCore, of
 * KeyedBlockCipher): XTEA.
 */
class CipherCore {
	static int[] expandKey(byte[] key) {
		int[] k = new int[4];
		Xtea.expandKey(key, k);
		return k;
	}

	static void encryptBlock(byte[] b, int[] k) {
		Xtea.encryptBlock(b, k);
	}

	static void decryptBlock(byte[] b, int[] k) {
		Xtea.decryptBlock(b, k);
	}
}
