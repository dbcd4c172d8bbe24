package DormeTo;

/** Options handed to a SuffixTrailer; it keeps them and reads none. */
class TrailerOptions {
}
