/*
 * Decodes each child of the content in turn and collects them in items.
 */
package DormeTo;

import java.util.Vector;

/** A SET OF or SEQUENCE OF elements; each item read is made by createElement. */
class AsnElementList extends AsnElement2 {
    Vector items = new Vector();

    protected AsnElement2 createElement() {
        return newItem();
    }

    protected AsnElement2 newItem() {
        return new AsnElement2();
    }

    @Override
    protected int parse(byte[] buf, int off) {
        // Cleared first, so decoding again does not keep the children of the last read.
        items.clear();
        while (off < end) {
            AsnElement2 item = createElement();
            int next = item.decode(buf, off);
            // A child that takes no bytes would loop forever, so it is treated as an error.
            if (next == off)
                throw new AsnException(222, "Malformed ASN element at offset " + off);
            items.add(item);
            off = next;
        }
        return endParse(buf, off);
    }
}
