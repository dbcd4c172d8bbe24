/*
 * Fields only, no methods: the per-operation values that GCM code keeps between calls, plus the
 * encrypting cipher.
 */
package DormeTo;

import javax.crypto.Cipher;

/** GCM working state. cipher is an AES/ECB/NoPadding Cipher set up to encrypt. */
class GcmState {
	byte[] ghash, counter, initialCounter, block, tag;
	int blockPos, phase, rounds;
	boolean shortIv;
	long aadBits, dataBits;
	long[] lowTable, highTable;
	Cipher cipher;
}
