/*
 * Builds and reads DER-style tag-length-value elements in one growable byte array. Writing appends
 * at count, and headerLength records the header size of the last element written. wrap re-encodes
 * everything written so far as the content of one new element. Reading moves pos forward from the
 * front, one element at a time, through readHeader, which also sets lastTag. getContent hands an
 * element's content to a fresh Packet for nested reading. A Packet built from a byte array reads
 * that array in place.
 */
package DormeTo;

import java.util.Arrays;

/**
 * A DER buffer: elements are written to its end, or read from its front in order. Encoder,
 * Asn1Buffer, EncodeBuffer, PacketBuffer, ByteBuilder and AsnWriter are this buffer under the
 * names their elements use.
 */
class Packet {
    byte[] data;
    int count;
    int pos;
    /**
     * -1 until a tag has been read; readHeader and readByte set it.
     */
    int lastTag = -1;
    /**
     * Header size of the element last appended; getState, getSize and getHeaderLength all return
     * it.
     */
    int headerLength;
    boolean enabled = true;

    public Packet() {
        data = new byte[64];
    }

    public Packet(byte[] data) {
        this.data = data;
        count = data.length;
    }

    public void writeByte(int b) {
        append(new byte[] {(byte) b}, 0, 1, headerLength);
    }

    /** Copies len bytes in; headerLen is the header size of the element they hold. */
    public void append(byte[] b, int off, int len, int headerLen) {
        // When the bytes do not fit, the array grows to twice its size or to exactly count + len,
        // whichever is larger, so many small appends copy the array only a logarithmic number of
        // times.
        if (count + len > data.length)
            data = Arrays.copyOf(data, Math.max(2 * data.length, count + len));
        System.arraycopy(b, off, data, count, len);
        count += len;
        headerLength = headerLen;
    }

    public void write(byte[] b, int start, int end, int headerLen) {
        append(b, start, end - start, headerLen);
    }

    public void append(byte[] b) {
        append(b, 0, b.length, headerLength);
    }

    public void write(byte[] b) {
        append(b);
    }

    public void writeElement(byte[] content, int tag) {
        byte[] h = header(tag, content.length);
        append(h, 0, h.length, h.length);
        append(content, 0, content.length, h.length);
    }

    public void writeBytes(byte[] b, int tag) {
        writeElement(b, tag);
    }

    /** Makes everything written so far the content of one element with this tag. */
    public void wrap(int tag) {
        // The copy is taken before count is reset, because writeElement then writes over the same
        // array from the start.
        byte[] c = toByteArray();
        count = 0;
        writeElement(c, tag);
    }

    public void writeTag(int tag) {
        wrap(tag);
    }

    static byte[] header(int tag, int len) {
        // n is the number of long-form length bytes, zero for the short form: a length of 200
        // gives n = 1 and header tag, 0x81, 0xC8; a length of 100 gives just tag, 100.
        int n = len < 128 ? 0 : len < 0x100 ? 1 : len < 0x10000 ? 2 : len < 0x1000000 ? 3 : 4;
        byte[] h = new byte[n + 2];
        h[0] = (byte) tag;
        h[1] = (byte) (n == 0 ? len : 0x80 | n);
        // Writes the length big-endian, its lowest byte into the last slot.
        for (int i = 0; i < n; i++)
            h[n + 1 - i] = (byte) (len >>> (8 * i));
        return h;
    }

    /**
     * Tag, header size and content length (-1 when indefinite) of the element at off, or null
     * while its header is not all in buf.
     */
    static int[] headerAt(byte[] buf, int off) {
        if (buf.length - off < 2)
            return null;
        // The second byte is the length itself when below 0x80, 0x80 for an indefinite length, or
        // 0x80 plus the count of length bytes that follow.
        int len = buf[off + 1] & 0xFF, size = 2;
        if (len == 0x80)
            len = -1;
        else if (len > 0x80) {
            size += len & 0x7F;
            if (buf.length - off < size)
                return null;
            len = 0;
            // For 0x82 0x01 0x2C, size becomes 4 and len 0x012C = 300.
            for (int i = off + 2; i < off + size; i++)
                len = (len << 8) | (buf[i] & 0xFF);
        }
        return new int[] {buf[off] & 0xFF, size, len};
    }

    public byte[] getBytes() {
        return data;
    }

    public int getOffset() {
        return 0;
    }

    public int getStart() {
        return 0;
    }

    public int getLength() {
        return count;
    }

    public int getEnd() {
        return count;
    }

    public int getState() {
        return headerLength;
    }

    public int getSize() {
        return headerLength;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    /** Reading needs no set-up: the position carries on from element to element. */
    public void beginRead() {
    }

    int readHeader() {
        int[] h = headerAt(data, pos);
        // Rejects a truncated header, an indefinite length and content that runs past count, so
        // callers may slice pos to pos + len without further checks.
        if (h == null || h[2] < 0 || h[2] > count - pos - h[1])
            throw new AsnException(222, "Malformed ASN element at offset " + pos);
        lastTag = h[0];
        pos += h[1];
        return h[2];
    }

    /** The content of the next element; its tag becomes the last tag. */
    public byte[] readElement() {
        int len = readHeader();
        // pos moves past the content first, so the copy takes pos - len to pos.
        pos += len;
        return Arrays.copyOfRange(data, pos - len, pos);
    }

    public byte[] readBytes() {
        return readElement();
    }

    /** The next element whole, header included. */
    byte[] readEncoded() {
        // start is taken before readHeader moves pos past the header.
        int start = pos, len = readHeader();
        pos += len;
        return Arrays.copyOfRange(data, start, pos);
    }

    /** A single byte, kept as the last tag. */
    public int readByte() {
        if (pos >= count)
            throw new AsnException(222, "Unexpected end of ASN data");
        return lastTag = data[pos++] & 0xFF;
    }

    /** Opens the next element: its content to be read on its own. */
    public Packet getContent() {
        return readInto(new Packet());
    }

    <T extends Packet> T readInto(T p) {
        // The content is copied, so the new packet reads on its own while this one already stands
        // past the element.
        p.data = readElement();
        p.count = p.data.length;
        p.lastTag = lastTag;
        return p;
    }

    public void readSequenceHeader() {
        readHeader();
    }

    public void skipElement() {
        readElement();
    }

    public void skipHeader() {
        readElement();
    }

    public int peekTag() {
        // Returns -1 at the end instead of throwing, so a loop can test for a tag without calling
        // atEnd first.
        return pos < count ? data[pos] & 0xFF : -1;
    }

    public boolean atEnd() {
        return pos >= count;
    }

    public boolean hasMore() {
        return !atEnd();
    }

    /** Ends reading this element; what is left of it is skipped. */
    public void close() {
        // Later reads then see the end at once; peekTag answers -1.
        pos = count;
    }

    public void finish() {
        close();
    }

    public int getTag() {
        return lastTag;
    }

    public int getLastTag() {
        return lastTag;
    }

    /** A packet a template tag turned off counts as finished, so its close is skipped. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFinished() {
        return !enabled;
    }
}
