/*
 * Adds wrapWithTag, which passes the given tag unchanged to Packet's wrap.
 */
package DormeTo;

/** Packet under the name the SET OF and PFX elements use. */
class Encoder extends Packet {
    public void wrapWithTag(int tag) {
        wrap(tag);
    }
}
