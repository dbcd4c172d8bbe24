/*
 * The raw key is packed into s0 once by JdkBlock.pack and unpacked again on every block call;
 * JdkBlock.crypt gets true from decryptBlock and false from encryptBlock.
 */
package DormeTo;

/** Blowfish, done by the JDK; expandKey keeps the key in s0 for it, so p and s1-s3 stay unused. */
class BlowfishCore {
	static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		JdkBlock.pack(key, 0, key.length, s0);
	}

	static void encryptBlock(byte[] b, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		JdkBlock.crypt("Blowfish", JdkBlock.unpack(s0), false, b);
	}

	static void decryptBlock(byte[] b, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		JdkBlock.crypt("Blowfish", JdkBlock.unpack(s0), true, b);
	}
}
