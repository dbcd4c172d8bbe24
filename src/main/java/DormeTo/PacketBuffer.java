/*
 * Adapts Packet for segments: writeInt wraps what is written, writeBytes appends raw bytes.
 */
package DormeTo;

/** Packet under the name Segment uses; the status wraps the segment as its tag does. */
class PacketBuffer extends Packet {
    public void writeInt(int status) {
        wrap(status);
    }

    public void writeBytes(byte[] b) {
        append(b);
    }
}
