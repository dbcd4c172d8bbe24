package DormeTo;

class AmpersandFilter extends FilterBase {
}
