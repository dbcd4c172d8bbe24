/*
 * Bits gather in an int accumulator; each full byte is flushed to buf, where start to end holds
 * the bytes waiting for take.
 */
package DormeTo;

/** Packs bits LSB-first, as DEFLATE orders them, into bytes pending until taken. */
class BitWriter {
	private byte[] buf = new byte[8192];
	private int start;
	private int end;
	private int bits;
	private int bitCount;

	public void writeBits(int value, int nbits) {
		// bitCount is below 8 between calls, so nbits up to 25 keeps every bit. For example,
		// writeBits(5,3) then writeBits(1,5) emits the byte 0x0D.
		bits |= (value & ((1 << nbits) - 1)) << bitCount;
		bitCount += nbits;
		while (bitCount >= 8) {
			if (end == buf.length) {
				// When buf is full but take has freed its front, the pending bytes slide down
				// inside the same array; buf doubles only when nothing has been taken.
				byte[] b = start > 0 ? buf : new byte[buf.length * 2];
				System.arraycopy(buf, start, b, 0, end - start);
				end -= start;
				start = 0;
				buf = b;
			}
			buf[end++] = (byte) bits;
			bits >>>= 8;
			bitCount -= 8;
		}
	}

	/** Pads the last byte with zero bits. */
	public void alignToByte() {
		if (bitCount > 0)
			writeBits(0, 8 - bitCount);
	}

	public int getPending() {
		return end - start;
	}

	/** Moves up to len whole pending bytes to b and returns their count. */
	public int take(byte[] b, int off, int len) {
		int n = Math.min(len, end - start);
		System.arraycopy(buf, start, b, off, n);
		start += n;
		// Once everything is taken, both ends return to 0 so the whole array is free again.
		if (start == end)
			start = end = 0;
		return n;
	}
}
