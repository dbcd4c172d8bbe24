/*
 * parseChildren is routed through read, so subclasses override read to take in their content.
 * setEnabled and isEnabled are aliases for the defined flag, and setMarker sets the tag that
 * writeTo uses.
 */
package DormeTo;

/**
 * An Asn1Element whose content is read by read and closed by readRemainder; matched tells its
 * parent it was read. defaultByte is the tag it is written with.
 */
class SequenceElement extends Asn1Element {
    int defaultByte;
    int baseOffset;
    boolean matched;

    public void writeTo(ByteBuilder bb) throws PgpException {
        bb.writeElement(content, defaultByte);
    }

    @Override
    public int parse(byte[] buf, int pos) {
        pos = super.parse(buf, pos);
        // After a parse, matched mirrors whatever complete the base parse left.
        matched = complete;
        return pos;
    }

    @Override
    protected int parseChildren(byte[] buf, int pos) {
        return read(buf, pos);
    }

    protected int read(byte[] buf, int pos) {
        return super.parseChildren(buf, pos);
    }

    protected int readRemainder(byte[] buf, int pos) {
        // Reads nothing and returns pos unchanged; it only marks the element complete and matched.
        complete = matched = true;
        return pos;
    }

    public void setEnabled(boolean enabled) {
        setDefined(enabled);
    }

    public boolean isEnabled() {
        return isDefined();
    }

    public void setMarker(int marker) {
        defaultByte = marker;
    }
}
