package DormeTo;

class SuffixTrailer extends ValueBlock {
    TrailerOptions options;

    public SuffixTrailer() {
    }

    public SuffixTrailer(TrailerOptions options) {
        this.options = options;
    }
}
