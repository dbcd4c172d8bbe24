/*
 * An Asn1Element whose constructor fixes tag 6, the ASN.1 OBJECT IDENTIFIER tag.
 */
package DormeTo;

/** The leading object identifier of a record, read whole or as its bytes arrive. */
class HeaderCodec extends Asn1Element {
    public HeaderCodec() {
        tag = 6;
    }
}
