/*
 * Holds an explicitly tagged bag value: the outer tag is checked exactly before the inner element
 * is read into the caller's object.
 */
package DormeTo;

/** The explicitly tagged value of a bag: the tag wraps the content element. */
class BagValue extends AsnElement {
    public BagValue(int tag) {
        this.tag = tag;
    }

    /** Reads the tagged value into bagContent; content keeps the value element as encoded. */
    public void decodeValue(Packet p, AsnElement bagContent) throws ExceptionUtil {
        Packet in = p.getContent();
        checkTagExact(in);
        content = in.toByteArray();
        bagContent.decodeFrom(in);
        in.close();
    }
}
