/*
 * An ASN.1 list with tag 49 whose items must all be AttributeValue. encode rejects any other item
 * with error 222, and decoding creates AttributeValue items.
 */
package DormeTo;

/** Represents a set of AttributeValue objects.
 */
class SetOfValues extends AsnElementList {

  // Constructor
  public SetOfValues() {
    tag = 49;
  }

  // overridden method
  @Override
  public void encode(Encoder enc) throws AsnException {
    Encoder e = new Encoder();
    for (int i = 0; i < items.size(); i++) {
      if (!(items.get(i) instanceof AttributeValue))
        throw new AsnException(222, "Type validation error in SetOfAttributeValues.");
      ((AttributeValue)items.get(i)).encode(e);
    }
    // Items are encoded in list order, then wrapped once under the tag.
    e.wrap(tag);
    enc.append(e.toByteArray());
  }

  // overriden method
  @Override
  protected AsnElement2 createElement() {
    return new AttributeValue();
  }

}
