package DormeTo;

/**
 * A 64-bit block cipher the code does not identify (KeyScheduledCipher, and BlockCipherCore for
 * KeyedBlockCipher); it is given XTEA as its block function.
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
