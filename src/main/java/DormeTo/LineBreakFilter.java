package DormeTo;

class LineBreakFilter extends SequenceElement {
}
