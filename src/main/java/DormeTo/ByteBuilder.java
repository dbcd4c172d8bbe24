package DormeTo;

/** Packet under the name FilterBase uses. */
class ByteBuilder extends Packet {
    public void finish(int tag) {
        wrap(tag);
    }
}
