package DormeTo;

/** BodyCodec under the names AsnConstructed uses for its parts. */
class ValueBlock extends BodyCodec {
    int decodeElement(byte[] buf, int pos) {
        return parse(buf, pos);
    }

    public void encodeTo(EncodeBuffer buffer) throws PgpException {
        encode(buffer);
    }
}
