package DormeTo;

class LineBreakFilter extends FilterBase {
}
