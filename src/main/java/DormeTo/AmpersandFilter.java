package DormeTo;

class AmpersandFilter extends SequenceElement {
}
