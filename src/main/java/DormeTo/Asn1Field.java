package DormeTo;

/** HeaderCodec under the name Asn1Type records use. */
class Asn1Field extends HeaderCodec {
}
