/*
 * Forwards writeValue to writeElement, writing the content under the encoding as its tag.
 */
package DormeTo;

/** Packet under the name AsnValue uses: the encoding is the tag written. */
class AsnWriter extends Packet {
    public void writeValue(byte[] content, int encoding) {
        writeElement(content, encoding);
    }
}
