/*
 * Declares an Asn1Element subtype that adds no fields or behavior of its own.
 */
package DormeTo;

class EncoderElement extends Asn1Element {
}
