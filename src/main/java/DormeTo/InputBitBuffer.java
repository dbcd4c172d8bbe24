/*
 * Bytes move from buf into the long bits only as peekBits needs them, least significant first;
 * bitCount counts the valid low bits. copyBytes drains those buffered whole bytes before reading
 * buf directly, so bit reads and byte copies stay in stream order.
 */
package DormeTo;

/** Input of an inflater, read LSB-first as bits or, after byte alignment, as whole bytes. */
class InputBitBuffer {
	private byte[] buf = new byte[0];
	private int pos;
	private int end;
	private long bits;
	private int bitCount;

	/** Input not yet read is kept; the new bytes follow it. */
	public void setInput(byte[] b, int off, int len) {
		if (pos < end) {
			byte[] joined = new byte[end - pos + len];
			System.arraycopy(buf, pos, joined, 0, end - pos);
			System.arraycopy(b, off, joined, end - pos, len);
			b = joined;
			off = 0;
			len = joined.length;
		}
		// Unless unread bytes had to be joined, the caller's array is kept rather than copied.
		buf = b;
		pos = off;
		end = off + len;
	}

	public boolean needsInput() {
		return pos >= end;
	}

	/** The next n bits (n <= 16) without consuming them, or -1 if fewer are there. */
	public int peekBits(int n) {
		while (bitCount < n && pos < end) {
			bits |= (long) (buf[pos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		// The loop stops as soon as bitCount reaches n, so with n ≤ 16 bitCount never goes past
		// 23.
		return bitCount < n ? -1 : (int) (bits & ((1L << n) - 1));
	}

	public void dropBits(int n) {
		bits >>>= n;
		bitCount -= n;
	}

	public int readBits(int n) {
		int v = peekBits(n);
		if (v >= 0)
			dropBits(n);
		return v;
	}

	public void skipToByteBoundary() {
		// Drops the partial byte: with 13 bits buffered, 5 go and one whole byte remains.
		dropBits(bitCount & 7);
	}

	/** Whole bytes left, counting those already taken into the bit buffer. */
	public int getAvailableBytes() {
		return end - pos + bitCount / 8;
	}

	/** Copies up to len whole bytes (the input must be byte-aligned) and returns their count. */
	public int copyBytes(byte[] b, int off, int len) {
		int n = 0;
		for (; n < len && bitCount >= 8; n++) {
			b[off + n] = (byte) bits;
			dropBits(8);
		}
		int rest = Math.min(len - n, end - pos);
		System.arraycopy(buf, pos, b, off + n, rest);
		pos += rest;
		return n + rest;
	}
}
