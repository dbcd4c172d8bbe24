/*
 * Gives Packet's operations the names Asn1Type code calls; apart from finish, each method only
 * forwards to the single Packet call it renames.
 */
package DormeTo;

/** Packet under the name Asn1Type uses. */
class Asn1Buffer extends Packet {
    /** Closes a record being built: what it holds becomes one SEQUENCE. */
    @Override
    public void finish() {
        wrap(0x30);
    }

    public byte[] getBuffer() {
        return getBytes();
    }

    public int getFlags() {
        return getState();
    }

    public void writeEncoded(byte[] b, int off, int len, int flags) {
        append(b, off, len, flags);
    }

    public Asn1Buffer beginNested() {
        return readInto(new Asn1Buffer());
    }

    public void endNested() {
        close();
    }
}
