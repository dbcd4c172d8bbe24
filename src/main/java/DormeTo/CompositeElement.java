/*
 * Parses a constructed element whose content is a run of child elements made by createChild, and
 * can stop and resume across buffers. parseChildren resumes the last child while it is incomplete
 * and adds a new one once it finishes. consumeBytes counts the bytes of finished children to
 * decide when this element is complete.
 */
package DormeTo;

import java.util.Vector;

abstract class CompositeElement extends Asn1Element {
  /**
   * Running total of header plus content bytes of finished children.
   */
  private int bytesRead = 0;
  Vector children = new Vector();

  public CompositeElement() {
    this.tag = 49;
  }

  public void addChild(Asn1Element e) {
    children.add(e);
  }

  public int childCount() {
    return children.size();
  }

  public Asn1Element getChild(int index) {
    return (Asn1Element) children.get(index);
  }

  @Override
  protected int parseChildren(byte[] buf, int pos) {
    while (!complete) {
      Asn1Element kid = null;
      int count = children.size();
      // An unfinished last child means the previous buffer ran out mid-child, so parsing resumes
      // it instead of starting a new one.
      if (count <= 0 || getChild(count - 1).complete == true) {
        kid = createChild();
        children.add(kid);
      } else {
        kid = getChild(count - 1);
      }
      kid.setTopLevel(false);
      int newpos = kid.parse(buf, pos);
      if (kid.complete) {
        kid.finish();
        pos = consumeBytes((kid.headerLength + kid.contentLength), buf, newpos);
        continue;
      }
      // The child needs more bytes, so the position is returned with complete still false and the
      // caller must call again.
      return newpos;
    }
    return pos;
  }

  protected abstract Asn1Element createChild();

  protected int consumeBytes(int count, byte[] buf, int pos) {
    // With a definite length, children of 3 and 4 bytes under a contentLength of 7 complete the
    // element after the second child.
    bytesRead += count;
    if (indefiniteLength) {
      // an indefinite-length element ends with two zero bytes
      if (buf.length > pos + 1 && byteAt(buf, pos) == 0
          && byteAt(buf, pos + 1) == 0) {
        // Both marker bytes must already be in buf; pos then moves past them.
        complete = true;
        pos += 2;
      }
    } else if (bytesRead >= contentLength)
      complete = true;
    return pos;
  }
}
