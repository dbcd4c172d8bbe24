/*
 * finish passes its tag straight to Packet's wrap and adds no other step.
 */
package DormeTo;

/** Packet under the name SequenceElement uses. */
class ByteBuilder extends Packet {
    public void finish(int tag) {
        wrap(tag);
    }
}
