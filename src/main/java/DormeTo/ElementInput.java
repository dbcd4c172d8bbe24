package DormeTo;

/** The input an Asn1Element is set up for; the element reads nothing from it. */
class ElementInput {
}
