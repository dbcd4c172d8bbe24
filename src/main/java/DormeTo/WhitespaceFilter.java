package DormeTo;

class WhitespaceFilter extends FilterBase {
}
