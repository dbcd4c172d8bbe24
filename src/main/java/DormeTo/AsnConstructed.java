/*
 * Routes Asn1Element's content step through decodeElement, which subclasses can override; by
 * default the content is read as a primitive.
 */
package DormeTo;

/** An Asn1Element whose content is read by decodeElement and closed by decodeTrailer. */
class AsnConstructed extends Asn1Element {
    public void encodeTo(EncodeBuffer buffer) throws PgpException {
        encode(buffer);
    }

    @Override
    protected int parseChildren(byte[] buf, int pos) {
        return decodeElement(buf, pos);
    }

    protected int decodeElement(byte[] buf, int pos) {
        return super.parseChildren(buf, pos);
    }

    int decodeTrailer(byte[] buf, int pos) {
        // Completes the element without taking any bytes.
        complete = true;
        return pos;
    }
}
