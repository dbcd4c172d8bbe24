package DormeTo;

class ThirdElement extends SequenceElement {
}
