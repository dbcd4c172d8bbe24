/*
 * Keeps the header and progress flags between calls so parse can resume: headerLength 0 means no
 * header has been read yet, complete means the content is in, and finished means finish ran.
 */
package DormeTo;

import java.util.Arrays;

/**
 * An element read as its bytes arrive: parse takes what it can from buf and returns where it
 * stopped, and is called again from there with more bytes until complete is set. Constructed
 * elements read their content in parseChildren.
 */
class Asn1Element extends AsnElement {
    boolean complete;
    boolean finished;
    boolean indefiniteLength;
    boolean topLevel = true;
    int contentLength;

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /** Starts over, ready for a new element. */
    public void initialize(ElementInput input) throws ProtocolException {
        // Clears progress so the next parse starts with a header again; tag and content keep their
        // old values until then.
        complete = finished = indefiniteLength = false;
        headerLength = contentLength = 0;
    }

    public int processBytes(byte[] buf, int pos) throws ProtocolException {
        return parse(buf, pos);
    }

    public int parse(byte[] buf, int pos) {
        if (headerLength == 0) {
            int[] h = Packet.headerAt(buf, pos);
            // Too few bytes for a header: pos comes back unchanged and nothing is recorded.
            if (h == null)
                return pos;
            tag = h[0];
            headerLength = h[1];
            // A negative length marks indefinite length, stored as contentLength 0.
            indefiniteLength = h[2] < 0;
            contentLength = Math.max(h[2], 0);
            // Zero-length content is complete as soon as the header is read.
            complete = h[2] == 0;
            pos += headerLength;
        }
        if (!complete)
            pos = parseChildren(buf, pos);
        // a top-level element is finished as soon as it is complete; a parent finishes its children
        if (complete && topLevel)
            finish();
        return pos;
    }

    /** Content of a primitive element: taken once all of it is there. */
    protected int parseChildren(byte[] buf, int pos) {
        // Indefinite-length content is never taken here, and partial content is left in buf for a
        // later call with more bytes.
        if (indefiniteLength || buf.length - pos < contentLength)
            return pos;
        content = Arrays.copyOfRange(buf, pos, pos + contentLength);
        complete = true;
        return pos + contentLength;
    }

    public void finish() {
        finished = true;
    }

    int byteAt(byte[] buf, int pos) {
        return buf[pos] & 0xFF;
    }
}
