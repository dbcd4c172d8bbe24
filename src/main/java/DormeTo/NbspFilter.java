package DormeTo;

class NbspFilter extends FilterBase {
}
