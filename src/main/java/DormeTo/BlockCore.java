/*
 * Hands key loading and single-block work to XteaCore, passing the caller's round count and a
 * fixed final argument of 1 on both paths.
 */
package DormeTo;

/** TEA with the given number of cycles; mode 3 or 4 decrypts, as BlockCipherModeBase settles. */
class BlockCore {
	static void loadKey(byte[] key, int[] k) {
		XteaCore.expandKey(key, k);
	}

	static void cryptBlock(byte[] b, int[] k, int rounds, int mode) {
		if (mode == 3 || mode == 4)
			XteaCore.decryptBlock(b, k, rounds, 1);
		else
			XteaCore.encryptBlock(b, k, rounds, 1);
	}
}
