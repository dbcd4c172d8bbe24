/*
 * Fixes the shared core at 32 rounds and variant 0, so every call here runs XTEA.
 */
package DormeTo;

/** XTEA, 32 cycles. */
class Xtea {
	static void expandKey(byte[] key, int[] k) {
		XteaCore.expandKey(key, k);
	}

	static void encryptBlock(byte[] b, int[] k) {
		XteaCore.encryptBlock(b, k, 32, 0);
	}

	static void decryptBlock(byte[] b, int[] k) {
		XteaCore.decryptBlock(b, k, 32, 0);
	}
}
