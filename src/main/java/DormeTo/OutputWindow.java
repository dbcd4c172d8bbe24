/*
 * Keeps inflated output in a power-of-two ring, so back-references copy from recent history while
 * a reader drains pending bytes. write, repeat and copyStored add bytes at writePos. copyOutput
 * takes the oldest pending bytes, found by stepping available back from writePos. Masking each
 * index makes it wrap around the ring.
 */
package DormeTo;

/**
 * Ring buffer of inflated bytes: the last size bytes serve as the history that matches copy from,
 * and the newest getAvailable() of them wait to be copied out.
 */
class OutputWindow {
	private final byte[] window;
	private final int mask;
	private int writePos;
	private int available;

	/** size must be a power of two. */
	public OutputWindow(int size) {
		window = new byte[size];
		mask = size - 1;
	}

	public void write(int b) {
		window[writePos] = (byte) b;
		writePos = (writePos + 1) & mask;
		available++;
	}

	/** Copies len bytes from dist back, byte by byte, so a copy may overlap its own output. */
	public void repeat(int len, int dist) {
		// Masking the start lets dist reach back past index zero: with size 8, writePos 2 and dist
		// 3, the copy starts at 7.
		for (int from = (writePos - dist) & mask; len > 0; len--, from = (from + 1) & mask)
			write(window[from]);
	}

	/** Copies stored bytes, as many of len as fit and are in the input; returns the count. */
	public int copyStored(InputBitBuffer input, int len) {
		int n = Math.min(len, Math.min(getFreeSpace(), input.getAvailableBytes()));
		int first = Math.min(n, window.length - writePos);
		input.copyBytes(window, writePos, first);
		input.copyBytes(window, 0, n - first);
		writePos = (writePos + n) & mask;
		available += n;
		return n;
	}

	/** Moves up to len of the oldest pending bytes to b and returns their count. */
	public int copyOutput(byte[] b, int off, int len) {
		int n = Math.min(len, available);
		int from = (writePos - available) & mask;
		int first = Math.min(n, window.length - from);
		System.arraycopy(window, from, b, off, first);
		System.arraycopy(window, 0, b, off + first, n - first);
		available -= n;
		return n;
	}

	public int getAvailable() {
		return available;
	}

	public int getFreeSpace() {
		return window.length - available;
	}
}
