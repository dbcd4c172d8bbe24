/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 48) holding a header field followed by a body. encode
 * writes both into a separate buffer and then writes the finished content as one value. decodeFrom
 * reads them in the same order inside a nested scope after checking the tag.
 */
package DormeTo;

class RecordCodec extends Asn1Type {
    Asn1Field header = new Asn1Field();
    Asn1Type body = new Asn1Type();

    public RecordCodec() {
        this.tag = 48;
        this.body.setOptional(false);
    }

    @Override
    public void encode(Asn1Buffer output) throws ExceptionUtil {
        Asn1Buffer content = new Asn1Buffer();
        this.header.encode(content);
        this.body.encode(content);
        content.finish();
        output.writeEncoded(content.getBuffer(), content.getOffset(), content.getLength(), content.getFlags());
    }

    @Override
    public void decodeFrom(Asn1Buffer input) throws ExceptionUtil {
        Asn1Buffer nested = input.beginNested();
        this.checkTagExact(nested);
        this.header.decodeFrom(nested);
        this.body.decodeFrom(nested);
        this.body.readTag(nested);
        nested.endNested();
    }
}
