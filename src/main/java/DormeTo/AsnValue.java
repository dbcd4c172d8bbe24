/*
 * Holds raw content, empty by default, and hands it with its encoding to an AsnWriter.
 */
package DormeTo;

/** An element as content and encoding, the encoding being the tag it is written with. */
class AsnValue {
    byte[] _content = new byte[0];
    int _encoding;

    public void writeTo(AsnWriter writer) throws PgpException {
        writer.writeValue(_content, _encoding);
    }
}
