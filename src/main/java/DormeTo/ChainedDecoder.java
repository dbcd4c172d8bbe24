/*
 * Encodes, and parses in steps, an element with tag 0x30 that holds a header, a body and an
 * optional tail. parse returns the current offset early while the header or body is not yet fully
 * decoded. Only after both are done does it peek at the next byte, once per instance, to decide
 * whether a tail follows.
 */
package DormeTo;

class ChainedDecoder extends AsnElement2 {

  public ChainedDecoder() {
    tag = (byte)0x30;
  }

  Header header = new Header();
  Body body = new Body();
  Tail tail = new Tail();

  @Override
  public void encode(Encoder enc) throws AsnException {
    Encoder e = new Encoder();
    header.encode(e);
    body.encode(e);
    if (tail.isPresent())
      tail.encode(e);
    e.wrap(tag);
    enc.append(e.toByteArray());
  }

  private boolean initialized = false;

  @Override
  protected int parse(byte[] buf, int offset) {
    offset = header.decode(buf, offset);
    if (!header.decoded)
      return offset;

    offset = body.decode(buf, offset);
    if (!body.decoded)
      return offset;

    if (!initialized) {
      // With no byte available to peek at, the tail decision is left for a later call.
      if (offset >= buf.length)
        return offset;
      checkFirstByte(buf, offset);
    }

    if (tail.isPresent())
      offset = tail.decode(buf, offset);

    return endParse(buf, offset);
  }

  private void checkFirstByte(byte[] buf, int offset) {
    // the next byte might be header of the next element; if yes, then the tail
    // exists...
    if (readTagAt(buf, offset) == (byte)0x30)
      tail.setPresent(true);

    initialized = true;
  }

}
