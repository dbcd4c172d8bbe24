package DormeTo;

/** Triple DES (encrypt K1, decrypt K2, encrypt K3), done by the JDK's DESede. */
class TripleKeyCipher {
	static void encryptBlock(byte[] b, int[] k1, int[] k2, int[] k3) {
		JdkBlock.crypt("DESede", keys(k1, k2, k3), false, b);
	}

	static void decryptBlock(byte[] b, int[] k1, int[] k2, int[] k3) {
		JdkBlock.crypt("DESede", keys(k1, k2, k3), true, b);
	}

	private static byte[] keys(int[] k1, int[] k2, int[] k3) {
		byte[] key = new byte[24];
		System.arraycopy(JdkBlock.unpack(k1), 0, key, 0, 8);
		System.arraycopy(JdkBlock.unpack(k2), 0, key, 8, 8);
		System.arraycopy(JdkBlock.unpack(k3), 0, key, 16, 8);
		return key;
	}
}
