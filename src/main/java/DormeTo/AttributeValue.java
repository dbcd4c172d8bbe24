/*
 * An AsnElement2 that adds nothing, so it reads and writes as a plain element.
 */
package DormeTo;

class AttributeValue extends AsnElement2 {
}
