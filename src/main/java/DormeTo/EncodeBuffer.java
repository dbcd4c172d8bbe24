/*
 * Exposes a Packet's serialized bytes through toBytes, which only delegates to toByteArray.
 */
package DormeTo;

/** Packet under the name AsnConstructed uses. */
class EncodeBuffer extends Packet {
    public byte[] toBytes() {
        return toByteArray();
    }
}
