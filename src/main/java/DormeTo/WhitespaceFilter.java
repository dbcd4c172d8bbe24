package DormeTo;

class WhitespaceFilter extends SequenceElement {
}
