/*
 * A SequenceElement subtype that adds nothing to its parent's behaviour.
 */
package DormeTo;

class SecondElement extends SequenceElement {
}
