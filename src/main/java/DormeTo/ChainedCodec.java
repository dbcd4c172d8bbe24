package DormeTo;

/**
 * Encoded as one element with tag 0x30 (ASN.1 SEQUENCE) holding the header and, when defined, the
 * tail.
 */
class ChainedCodec extends AsnElement {

  HeaderCodec head = new HeaderCodec();

  public AsnElement tail = new AsnElement();

  public ChainedCodec() {
    tag = (byte)0x30;
    tail.setCheckType(false);
    tail.setDefined(true);
  }

  /** Encodes the record to ASN.1 element sequence.
   * @param enc Encoder.
   * @throws ExceptionUtil Error encountered.
   */
  @Override
  public void encode(Packet enc) throws ExceptionUtil
  {
    // Both parts go into a scratch packet first so the wrapped length covers header and tail
    // together.
    Packet e = new Packet();
    head.encode(e);
    if (tail.isDefined())
      tail.encode(e);
    e.wrap(tag);
    enc.append(e.getBytes(), e.getOffset(), e.getLength(), e.getState());
  }

  /** Decodes the value from ASN.1 element sequence.
   * @param dec Decoder.
   * @throws ExceptionUtil Error encountered.
   */
  @Override
  public void decodeFrom(Packet dec) throws ExceptionUtil {
    Packet d = dec.getContent();
    checkTagExact(d);

    head.decodeFrom(d);

    // The tail counts as present only when bytes remain in the element after the header.
    tail.setDefined(!d.atEnd());
    if (!tail.isDefined()) {
      d.close();
      return; // no tail present
    }

    tail.decodeFrom(d);
    tail.readTag(d);

    d.close();
  }

}
