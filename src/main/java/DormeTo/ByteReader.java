/*
 * Keeps a cursor into a fixed array, and every read moves it forward by the bytes it consumed.
 */
package DormeTo;

/** Reads little-endian values from a byte array; reading past its end throws. */
class ByteReader {
	private final byte[] data;
	private int position;

	ByteReader(byte[] data) {
		this.data = data;
	}

	public void skip(int count) {
		// The cursor moves with no bounds check, so only a later read past the end throws.
		position += count;
	}

	public int readByte() {
		return data[position++] & 0xFF;
	}

	public int readShort() {
		// Low byte first: bytes 0x34, 0x12 give 0x1234.
		return readByte() | readByte() << 8;
	}

	public int readInt() {
		// Two shorts, low half first: bytes 78 56 34 12 give 0x12345678.
		return readShort() | readShort() << 16;
	}

	public byte[] readBytes(int count) {
		byte[] b = new byte[count];
		System.arraycopy(data, position, b, 0, count);
		position += count;
		return b;
	}
}
