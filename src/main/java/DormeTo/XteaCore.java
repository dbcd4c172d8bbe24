/*
 * Holds two block ciphers behind overloads that differ in argument count. The four-argument
 * encryptBlock and decryptBlock work in place on the first eight bytes of b, read and written as
 * two big-endian words, with the key words that expandKey(key, k) puts in k[0..3]. The
 * three-argument forms hand the block and the packed key to JdkBlock for AES.
 */
package DormeTo;

/**
 * Two ciphers under one name, as the callers use it. The TEA family: 64-bit block, 128-bit key,
 * rounds counts cycles (32 is standard), variant 0 is XTEA and any other value TEA. AES: 16-byte
 * block, done by the JDK; expandKey returns the round count and keeps the key in both schedules.
 */
class XteaCore {
	private static final int DELTA = 0x9E3779B9;

	static void expandKey(byte[] key, int[] k) {
		for (int i = 0; i < 4; i++)
			k[i] = word(key, 4 * i);
	}

	static void encryptBlock(byte[] b, int[] k, int rounds, int variant) {
		// In variant 0, each cycle mixes v0 with the key word picked by the low two bits of sum,
		// then v1 with the word picked by bits 11 and 12, so different cycles use different key
		// words.
		int v0 = word(b, 0), v1 = word(b, 4), sum = 0;
		for (int i = 0; i < rounds; i++) {
			if (variant == 0) {
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
			} else {
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
		}
		put(b, 0, v0);
		put(b, 4, v1);
	}

	static void decryptBlock(byte[] b, int[] k, int rounds, int variant) {
		// sum starts at DELTA times rounds, wrapping on int overflow, which is the value
		// encryption ends with; each cycle then undoes the encryption steps in reverse order.
		int v0 = word(b, 0), v1 = word(b, 4), sum = DELTA * rounds;
		for (int i = 0; i < rounds; i++) {
			if (variant == 0) {
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
			} else {
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
		}
		put(b, 0, v0);
		put(b, 4, v1);
	}

	static int expandKey(byte[] key, int[] decryptKeys, int[] encryptKeys) {
		JdkBlock.pack(key, 0, key.length, decryptKeys);
		JdkBlock.pack(key, 0, key.length, encryptKeys);
		// A 16-byte key gives 10 rounds and a 32-byte key gives 14.
		return key.length / 4 + 6;
	}

	static void encryptBlock(byte[] b, int[] keys, int rounds) {
		JdkBlock.crypt("AES", JdkBlock.unpack(keys), false, b);
	}

	static void decryptBlock(byte[] b, int[] keys, int rounds) {
		JdkBlock.crypt("AES", JdkBlock.unpack(keys), true, b);
	}

	/** Big-endian; bytes past the end count as zero. */
	private static int word(byte[] b, int offset) {
		// For b = {1, 2} at offset 0 this gives 0x01020000.
		int w = 0;
		for (int i = offset; i < offset + 4; i++)
			w = w << 8 | (i < b.length ? b[i] & 0xff : 0);
		return w;
	}

	private static void put(byte[] b, int offset, int w) {
		// Writes the low byte at offset+3 and works toward offset, so the most significant byte
		// lands first; b must have room for all four bytes.
		for (int i = 3; i >= 0; i--, w >>>= 8)
			b[offset + i] = (byte) w;
	}
}
