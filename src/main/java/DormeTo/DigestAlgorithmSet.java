/*
 * Encodes a list whose items must all be AlgorithmIdentifier, wrapping their encodings in tag 49,
 * and supplies AlgorithmIdentifier as the item type when the list is read.
 */
package DormeTo;

class DigestAlgorithmSet extends AsnElementList {
  public DigestAlgorithmSet() {
    this.tag = 49;
  }

  @Override
  public void encode(Encoder parent) throws EncodingException {
    Encoder myEncoder = new Encoder();
    // Items go into a private encoder first so the whole content can be wrapped in the tag; a
    // wrong item type throws code 222 before the parent gets any bytes.
    for (int i = 0; i < items.size(); i++) {
      if (!(items.get(i) instanceof AlgorithmIdentifier)) {
        throw new EncodingException(222,
            "Type validation error in DigestAlgorithmIdentifiers.");
      }
      ((AlgorithmIdentifier) items.get(i)).encode(myEncoder);
    }
    myEncoder.wrapWithTag(this.tag);
    parent.write(myEncoder.toByteArray());
  }

  @Override
  protected AsnElement2 newItem() {
    return new AlgorithmIdentifier();
  }
}
