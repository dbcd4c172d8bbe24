package DormeTo;

/** AsnElement over an Asn1Buffer. */
class Asn1Type extends AsnElement {
    boolean optional;

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void encode(Asn1Buffer output) throws ExceptionUtil {
        super.encode(output);
    }

    public void decodeFrom(Asn1Buffer input) throws ExceptionUtil {
        super.decodeFrom(input);
    }
}
