/*
 * Narrows AsnElement's encode and decode to Asn1Buffer, which is a Packet, so each call reaches
 * the inherited Packet version unchanged.
 */
package DormeTo;

/** AsnElement over an Asn1Buffer. */
class Asn1Type extends AsnElement {
    /** RecordCodec's name for setCheckType: with false any element is read and its tag kept. */
    public void setOptional(boolean checkType) {
        setCheckType(checkType);
    }

    public void encode(Asn1Buffer output) throws ExceptionUtil {
        super.encode(output);
    }

    public void decodeFrom(Asn1Buffer input) throws ExceptionUtil {
        super.decodeFrom(input);
    }
}
