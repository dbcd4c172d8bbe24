package DormeTo;

class NbspFilter extends SequenceElement {
}
