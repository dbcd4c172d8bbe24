/*
 * Adds nothing to SequenceElement; only its distinct type sets it apart.
 */
package DormeTo;

class FirstElement extends SequenceElement {
}
