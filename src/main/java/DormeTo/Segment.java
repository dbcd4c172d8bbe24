/*
 * parseChildren is routed through decode so subclasses can override decode, and decodeStatus marks
 * the element complete and returns pos unchanged. encode writes the content with status as the
 * tag.
 */
package DormeTo;

/** An Asn1Element whose content is read by decode and closed by decodeStatus. */
class Segment extends Asn1Element {
    int status;

    public void encode(PacketBuffer buf) throws PgpException {
        buf.writeElement(content, status);
    }

    @Override
    protected int parseChildren(byte[] buf, int pos) {
        return decode(buf, pos);
    }

    protected int decode(byte[] buf, int pos) {
        return super.parseChildren(buf, pos);
    }

    int decodeStatus(byte[] buf, int pos) {
        complete = true;
        return pos;
    }
}
