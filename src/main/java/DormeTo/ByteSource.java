package DormeTo;

/** A source of bytes: the counterpart of ByteSink. */
public class ByteSource {
}
