/*
 * Also bridges to Packet: encode(Packet) and decodeFrom(Packet) run the byte-array path through an
 * Encoder and readEncoded.
 */
package DormeTo;

import java.util.Arrays;

/**
 * An AsnElement read from a byte array: decode takes the element at off once all of it is there
 * and hands its content to parse; parse ends with endParse. decoded tells it was read.
 */
class AsnElement2 extends AsnElement {
    boolean decoded;
    int end;

    public void encode(Encoder enc) throws AsnException {
        enc.writeElement(content, tag);
    }

    @Override
    public void encode(Packet p) throws ExceptionUtil {
        // Encodes into a scratch Encoder first, so overrides of encode(Encoder) also serve the
        // Packet path.
        Encoder e = new Encoder();
        encode(e);
        p.append(e.toByteArray());
    }

    @Override
    public void decodeFrom(Packet p) throws ExceptionUtil {
        byte[] b = p.readEncoded();
        if (checkType)
            checkTag(p);
        // Reset so that an element read before is decoded again instead of returning at once.
        decoded = false;
        decode(b, 0);
    }

    /** Returns off unchanged while the element is not all in buf. */
    public int decode(byte[] buf, int off) {
        if (decoded)
            return off;
        int[] h = Packet.headerAt(buf, off);
        // No header, indefinite length, or content not all in buf: nothing is taken.
        if (h == null || h[2] < 0 || buf.length - off - h[1] < h[2])
            return off;
        tag = h[0];
        // end is an absolute index in buf: for a 2-byte header at off 10 with length 5, end is 17.
        end = off + h[1] + h[2];
        return parse(buf, off + h[1]);
    }

    protected int parse(byte[] buf, int off) {
        content = Arrays.copyOfRange(buf, off, end);
        return endParse(buf, end);
    }

    /** Closes the element: anything of it not read is skipped. */
    int endParse(byte[] buf, int off) {
        decoded = true;
        return end;
    }

    byte readTagAt(byte[] buf, int off) {
        return buf[off];
    }

    public boolean isPresent() {
        return isDefined();
    }

    public void setPresent(boolean present) {
        setDefined(present);
    }
}
