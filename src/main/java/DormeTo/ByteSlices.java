/*
 * Uses Arrays.copyOfRange, so a range running past the end is padded with zeros rather than
 * rejected.
 */
package DormeTo;

import java.util.Arrays;

class ByteSlices {
	/** count bytes of a starting at off. */
	static byte[] copyRange(byte[] a, int off, int count) {
		return Arrays.copyOfRange(a, off, off + count);
	}
}
