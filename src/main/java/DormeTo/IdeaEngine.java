/*
 * Runs the IDEA block cipher on 16-bit words held in ints. cipherBlock works in place on an 8-byte
 * block: eight rounds using 6 subkeys each, then an output step using 4 more. The same routine
 * decrypts when z comes from expandDecryptKey, which inverts and reorders the encryption subkeys.
 */
package DormeTo;

import java.math.BigInteger;

/**
 * IDEA (Lai and Massey): 8-byte block, 128-bit key, 52 16-bit subkeys. expandKey gives the
 * encryption subkeys, expandDecryptKey the inverted ones that decrypt.
 */
class IdeaEngine {
	private static final int MASK = 0xffff, BASE = 0x10001;

	static void expandKey(byte[] key, short[] z) {
		int[] k = new int[52];
		for (int i = 0; i < 8; i++)
			k[i] = (key[2 * i] & 0xff) << 8 | key[2 * i + 1] & 0xff;
		// Each group of eight subkeys is the previous 128-bit key rotated left by 25 bits. A word
		// takes the low 7 bits of one earlier word and the high 9 bits of the next, and the index
		// offsets wrap at the end of the group.
		for (int i = 8; i < 52; i++) {
			if ((i & 7) < 6)
				k[i] = ((k[i - 7] & 127) << 9 | k[i - 6] >> 7) & MASK;
			else if ((i & 7) == 6)
				k[i] = ((k[i - 7] & 127) << 9 | k[i - 14] >> 7) & MASK;
			else
				k[i] = ((k[i - 15] & 127) << 9 | k[i - 14] >> 7) & MASK;
		}
		for (int i = 0; i < 52; i++)
			z[i] = (short) k[i];
	}

	static void expandDecryptKey(byte[] key, short[] z) {
		short[] e = new short[52];
		expandKey(key, e);
		for (int i = 0; i <= 8; i++) {
			// Reads the encryption rounds backwards: multiplicative keys are inverted and additive
			// ones negated. The two additive keys swap places except in the first and last groups,
			// matching the middle-word swap cipherBlock does in each round.
			int j = 48 - 6 * i;
			boolean swap = i > 0 && i < 8;
			z[6 * i] = (short) mulInv(e[j] & MASK);
			z[6 * i + 1] = (short) -e[j + (swap ? 2 : 1)];
			z[6 * i + 2] = (short) -e[j + (swap ? 1 : 2)];
			z[6 * i + 3] = (short) mulInv(e[j + 3] & MASK);
			if (i < 8) {
				z[6 * i + 4] = e[j - 2];
				z[6 * i + 5] = e[j - 1];
			}
		}
	}

	static void cipherBlock(byte[] b, short[] z) {
		int x0 = word(b, 0), x1 = word(b, 2), x2 = word(b, 4), x3 = word(b, 6), o = 0;
		for (int round = 0; round < 8; round++) {
			x0 = mul(x0, z[o++]);
			x1 = (x1 + z[o++]) & MASK;
			x2 = (x2 + z[o++]) & MASK;
			x3 = mul(x3, z[o++]);
			int t0 = x1, t1 = x2;
			x2 = mul(x2 ^ x0, z[o++]);
			x1 = mul(((x1 ^ x3) + x2) & MASK, z[o++]);
			x2 = (x2 + x1) & MASK;
			x0 ^= x1;
			x3 ^= x2;
			x1 ^= t1;
			x2 ^= t0;
		}
		put(b, 0, mul(x0, z[o++]));
		// put keeps only the low 16 bits, so these sums need no mask. x2 is written before x1 to
		// undo the last round's swap.
		put(b, 2, x2 + z[o++]);
		put(b, 4, x1 + z[o++]);
		put(b, 6, mul(x3, z[o]));
	}

	/** Multiplication modulo 2^16 + 1, with 0 standing for 2^16. */
	private static int mul(int x, int subkey) {
		// Masking restores the short subkey to 0-65535. Low minus high gives the product modulo
		// 65537: 2 × 32768 = 65536 has low 0 and high 1, so 0 - 1 + 1 = 0, which stands for 65536.
		int y = subkey & MASK;
		if (x == 0)
			x = BASE - y;
		else if (y == 0)
			x = BASE - x;
		else {
			int p = x * y;
			y = p & MASK;
			x = p >>> 16;
			x = y - x + (y < x ? 1 : 0);
		}
		return x & MASK;
	}

	private static int mulInv(int x) {
		// 0, standing for 65536, and 1 are their own inverses. An inverse of 65536 becomes 0 when
		// the caller casts it to short, which keeps the same convention.
		return x < 2 ? x : BigInteger.valueOf(x).modInverse(BigInteger.valueOf(BASE)).intValue();
	}

	private static int word(byte[] b, int offset) {
		return (b[offset] & 0xff) << 8 | b[offset + 1] & 0xff;
	}

	private static void put(byte[] b, int offset, int w) {
		b[offset] = (byte) (w >>> 8);
		b[offset + 1] = (byte) w;
	}
}
