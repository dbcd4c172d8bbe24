/*
 * Links a DES schedule array to JdkBlock: the schedule only stores the key bytes, which are
 * unpacked again for every block.
 */
package DormeTo;

/**
 * DES, done by the JDK: a schedule keeps the 8 key bytes from offset. processBlock encrypts (so
 * DesCipher, which has no other step, encrypts only).
 */
class DesCore {
	static void expandKey(byte[] key, int offset, int[] schedule) {
		JdkBlock.pack(key, offset, 8, schedule);
	}

	static void processBlock(byte[] b, int[] schedule) {
		JdkBlock.crypt("DES", JdkBlock.unpack(schedule), false, b);
	}
}
