/*
 * Computes a Keccak sponge hash over a 25-lane state of 64-bit words. update XORs each byte into
 * the next rate position and runs the 24-round permutation each time rateBytes bytes have been
 * absorbed. doFinal pads, permutes once and reads digestBits/8 bytes from the lanes, then resets
 * so the object can hash again.
 */
package DormeTo;

/**
 * The Keccak-f[1600] sponge with SHA-3 padding (FIPS 202). Subclasses set digestBits and
 * rateBytes, then call init().
 */
abstract class KeccakDigestBase extends Digest2 {
	/**
	 * One constant per round, XORed into lane 0 at the end of that round.
	 */
	private static final long[] RC = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
		0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
		0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
		0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
		0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
		0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L};
	/**
	 * ROTATION and LANE together drive the combined rotate-and-move step: the i-th lane moved goes
	 * to LANE[i], rotated by ROTATION[i].
	 */
	private static final int[] ROTATION = {1, 3, 6, 10, 15, 21, 28, 36, 45, 55, 2, 14, 27, 41, 56, 8, 25, 43, 62, 18, 39, 61, 20, 44};
	private static final int[] LANE = {10, 7, 11, 17, 18, 3, 5, 16, 8, 21, 24, 4, 15, 23, 19, 13, 12, 2, 20, 14, 22, 9, 6, 1};

	/**
	 * Bytes absorbed between permutations. queued counts the bytes absorbed since the last one,
	 * from 0 to rateBytes-1.
	 */
	protected int rateBytes = 136;
	private long[] state = new long[25];
	private int queued = 0;

	public void init() {
		reset();
	}

	@Override
	public void reset() {
		state = new long[25];
		queued = 0;
	}

	@Override
	protected void update(byte[] input, int offset, int length) {
		for (int i = 0; i < length; i++) {
			xorByte(queued, input[offset + i]);
			if (++queued == rateBytes) {
				permute(state);
				queued = 0;
			}
		}
	}

	@Override
	protected byte[] doFinal() {
		// 0x06 marks the end of the message at the next free byte, and 0x80 marks the last byte of
		// the rate block. When queued is rateBytes-1, both land in one byte as 0x86.
		xorByte(queued, 0x06);
		xorByte(rateBytes - 1, 0x80);
		permute(state);
		byte[] out = new byte[digestBits / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (state[i >>> 3] >>> ((i & 7) << 3));
		reset();
		return out;
	}

	public void copyStateTo(KeccakDigestBase other) {
		// The state is cloned so the copy and the original can absorb different input afterwards.
		other.state = state.clone();
		other.queued = queued;
		other.rateBytes = rateBytes;
		other.digestBits = digestBits;
	}

	private void xorByte(int index, int value) {
		// Places a byte inside its lane: index 10 goes to lane 1, shifted left 16 bits.
		state[index >>> 3] ^= (long) (value & 0xff) << ((index & 7) << 3);
	}

	private static void permute(long[] s) {
		long[] c = new long[5];
		for (int round = 0; round < 24; round++) {
			// Column parities, then each lane is XORed with its left neighbour's parity and its
			// right neighbour's parity rotated by one.
			for (int i = 0; i < 5; i++)
				c[i] = s[i] ^ s[i + 5] ^ s[i + 10] ^ s[i + 15] ^ s[i + 20];
			for (int i = 0; i < 5; i++) {
				long t = c[(i + 4) % 5] ^ Long.rotateLeft(c[(i + 1) % 5], 1);
				for (int j = 0; j < 25; j += 5)
					s[j + i] ^= t;
			}
			// Walks the 24 lanes other than lane 0. Each step stores the carried lane, rotated, at
			// the next position and picks up the lane it displaced.
			long t = s[1];
			for (int i = 0; i < 24; i++) {
				int j = LANE[i];
				long next = s[j];
				s[j] = Long.rotateLeft(t, ROTATION[i]);
				t = next;
			}
			// Each row of five is copied first, so every lane is updated from the row's values
			// before this step.
			for (int j = 0; j < 25; j += 5) {
				for (int i = 0; i < 5; i++)
					c[i] = s[j + i];
				for (int i = 0; i < 5; i++)
					s[j + i] ^= ~c[(i + 1) % 5] & c[(i + 2) % 5];
			}
			s[0] ^= RC[round];
		}
	}
}
