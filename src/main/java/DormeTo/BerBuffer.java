/*
 * Writers grow data by doubling and append each child already fully encoded through encode, so
 * toByteArray only has to add the outer header. On the receiving side, header confirms that a
 * whole element is buffered before nextElement copies it out and advances position. compact then
 * shifts the unread rest to the front, so more bytes can be appended after it. The indexed readers
 * rescan from offset zero on every call, so reading child k walks over the k children before it.
 */
package DormeTo;

import java.util.Arrays;

/**
 * A BER element as (tag, content bytes), with definite lengths. Writers append elements to the
 * content; wrap sets the outer tag (0 = none, the content alone). A buffer made from received
 * bytes splits them into whole elements (hasElement, nextElement, compact). Readers take the
 * children of the content by index; the two-argument forms given NONE (447) answer null for a
 * missing child instead of throwing.
 */
class BerBuffer {
	static final int NONE = 447;
	private static final byte[] EMPTY = new byte[0];

	private int tag;
	private byte[] data;
	private int length;
	/**
	 * Offset of the next unread element for nextElement; compact and decodeContent reset it to 0.
	 */
	private int position;

	BerBuffer() {
		this(0, new byte[32], 0);
	}

	BerBuffer(byte[] content) {
		// The array is cloned, so later writes to the caller's array do not reach the buffer; tag
		// 0 makes toByteArray return the bytes unwrapped.
		this(0, content.clone(), content.length);
	}

	private BerBuffer(int tag, byte[] data, int length) {
		this.tag = tag;
		this.data = data;
		this.length = length;
	}

	static byte[] encode(int tag, byte[] content) {
		int n = content.length;
		// Lengths below 128 fit in the length byte itself; otherwise that byte is 0x80 plus the
		// count of big-endian length bytes that follow, e.g. 200 gives 81 C8 and 300 gives 82 01
		// 2C. Only the low 8 bits of tag are written.
		int lengthBytes = n < 0x80 ? 0 : n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
		byte[] out = new byte[2 + lengthBytes + n];
		out[0] = (byte) tag;
		out[1] = (byte) (lengthBytes == 0 ? n : 0x80 | lengthBytes);
		for (int i = 0; i < lengthBytes; i++)
			out[2 + i] = (byte) (n >>> (8 * (lengthBytes - 1 - i)));
		System.arraycopy(content, 0, out, 2 + lengthBytes, n);
		return out;
	}

	int getTag() {
		return tag;
	}

	void wrap(int tag) {
		this.tag = tag;
	}

	void wrapSequence() {
		wrap(0x30);
	}

	void wrapSet() {
		wrap(0x31);
	}

	byte[] toByteArray() {
		byte[] content = Arrays.copyOf(data, length);
		return tag == 0 ? content : encode(tag, content);
	}

	void appendRaw(byte[] bytes) {
		if (length + bytes.length > data.length)
			data = Arrays.copyOf(data, Math.max(2 * data.length, length + bytes.length));
		System.arraycopy(bytes, 0, data, length, bytes.length);
		length += bytes.length;
	}

	void appendRaw(byte[] content, int tag) {
		appendRaw(encode(tag, content));
	}

	void writeElement(BerBuffer element) {
		appendRaw(element.toByteArray());
	}

	void writeOctets(byte[] value) {
		appendRaw(value, 4);
	}

	void writeOctets(byte[] value, int tag) {
		appendRaw(value, tag);
	}

	void writeNull(int tag) {
		appendRaw(EMPTY, tag);
	}

	void writeBoolean(boolean value) {
		writeBoolean(value, 1);
	}

	void writeBoolean(boolean value, int tag) {
		appendRaw(new byte[] { (byte) (value ? 0xFF : 0) }, tag);
	}

	void writeEnumerated(int value) {
		writeInt(value, 10);
	}

	void writeInt(int value) {
		writeInt(value, 2);
	}

	/** Two's complement in the fewest bytes. */
	void writeInt(int value, int tag) {
		int n = 4;
		// Drops a leading byte while it holds nothing but the sign extension of the byte below it.
		// For example, 127 shrinks to 7F, 128 keeps two bytes 00 80 so it is not read as negative,
		// and -1 shrinks to FF.
		while (n > 1 && (value >> (8 * (n - 1) - 1)) == (value >> 31))
			n--;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (value >> (8 * (n - 1 - i)));
		appendRaw(b, tag);
	}


	/** {header size, content size} of the element at off, or null when it is not all there. */
	private int[] header(int off) {
		// An element needs at least a tag byte and a first length byte before anything else can be
		// judged.
		if (off + 2 > length)
			return null;
		int n = data[off + 1] & 0xFF;
		int h = 2;
		if (n >= 0x80) {
			h += n & 0x7F;
			if (off + h > length)
				return null;
			n = 0;
			for (int i = off + 2; i < off + h; i++)
				n = (n << 8) | (data[i] & 0xFF);
		}
		// A long-form length that overflows int reads as negative and, like a length running past
		// the buffered bytes, answers null rather than an element.
		return n < 0 || off + h + n > length ? null : new int[] { h, n };
	}

	private BerBuffer elementAt(int off, int[] h) {
		return new BerBuffer(data[off] & 0xFF, Arrays.copyOfRange(data, off + h[0], off + h[0] + h[1]), h[1]);
	}

	boolean hasElement() {
		return header(position) != null;
	}

	BerBuffer nextElement() throws ProtocolException {
		int[] h = header(position);
		if (h == null)
			throw new ProtocolException(336, "Incomplete BER element.");
		BerBuffer e = elementAt(position, h);
		// Position moves only after a complete element has been copied, so a failed call leaves
		// the buffer unchanged for a retry once more bytes arrive.
		position += h[0] + h[1];
		return e;
	}

	/** Drops the bytes nextElement has consumed. */
	void compact() {
		System.arraycopy(data, position, data, 0, length - position);
		length -= position;
		position = 0;
	}

	BerBuffer getElement(int index) throws ProtocolException {
		return getElement(index, 336);
	}

	BerBuffer getElement(int index, int missingCode) throws ProtocolException {
		int off = 0;
		// Walks the elements from the start, skipping header plus content each time; running off
		// the end, or a negative index, counts as missing.
		for (int i = 0;; i++) {
			int[] h = header(off);
			if (h == null || index < 0) {
				if (missingCode == NONE)
					return null;
				throw new ProtocolException(missingCode, "BER element " + index + " not found.");
			}
			if (i == index)
				return elementAt(off, h);
			off += h[0] + h[1];
		}
	}

	byte[] getBytes(int index) throws ProtocolException {
		return getElement(index).toContent();
	}

	byte[] getBytes(int index, int missingCode) throws ProtocolException {
		BerBuffer e = getElement(index, missingCode);
		return e == null ? null : e.toContent();
	}

	private byte[] toContent() {
		return Arrays.copyOf(data, length);
	}

	int getInt(int index) throws ProtocolException {
		byte[] b = getBytes(index);
		// Starts from -1 when the first byte's top bit is set, which sign-extends: content FF 7F
		// gives -129, and empty content gives 0.
		int value = b.length > 0 && b[0] < 0 ? -1 : 0;
		for (byte x : b)
			value = (value << 8) | (x & 0xFF);
		return value;
	}

	/** Takes the single element inside this primitive's content as this element. */
	void decodeContent() throws ProtocolException {
		// The element's own fields are replaced by those of its first child, so the child's tag
		// and content stand in its place.
		BerBuffer inner = getElement(0);
		tag = inner.tag;
		data = inner.data;
		length = inner.length;
		position = 0;
	}
}
