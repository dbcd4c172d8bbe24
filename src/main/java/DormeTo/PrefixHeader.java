/*
 * Adapts HeaderCodec's parse and encode to the decodeElement and encodeTo names, passing arguments
 * and results through unchanged.
 */
package DormeTo;

/** HeaderCodec under the names AsnConstructed uses for its parts. */
class PrefixHeader extends HeaderCodec {
    int decodeElement(byte[] buf, int pos) {
        return parse(buf, pos);
    }

    public void encodeTo(EncodeBuffer buffer) throws PgpException {
        encode(buffer);
    }
}
