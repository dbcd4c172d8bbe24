/*
 * A SequenceElement subtype that adds no members of its own.
 */
package DormeTo;

class OptionalElement extends SequenceElement {
}
