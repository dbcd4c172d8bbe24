package DormeTo;

/** Strings under the name SignatureFinder uses. */
class TextCodec extends Strings {
}
