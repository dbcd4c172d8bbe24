/*
 * Holder pairing a byte array with a position index that starts at zero.
 */
package DormeTo;

class ByteBuffer {
	byte[] data;
	int position = 0;
}
