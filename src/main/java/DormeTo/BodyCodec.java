/*
 * Adds no members to Asn1Element and serves only as a distinct type.
 */
package DormeTo;

class BodyCodec extends Asn1Element {
}
