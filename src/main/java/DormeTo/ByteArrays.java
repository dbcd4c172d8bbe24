/*
 * Compares two byte arrays by content through Arrays.equals, so two nulls count as equal.
 */
package DormeTo;

import java.util.Arrays;

public class ByteArrays {
	public static boolean equal(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
