/*
 * ASN.1 collection of PKCS#12 attributes. encode writes each attribute into a scratch encoder,
 * wraps the result under tag 49 and appends it to the outer encoder, while createElement makes
 * each parsed item a Pkcs12Attribute.
 */
package DormeTo;

class Pkcs12AttributeSet extends AsnElementList {

	public Pkcs12AttributeSet() {
		tag = 49;
	}
	
	@Override
	public void encode(Encoder encoder) throws EncodingException {
		Encoder pkcs12AttrSetEncoder = new Encoder();
		for (int i = 0; i < items.size(); i++) {
			// Any item that is not a Pkcs12Attribute aborts with error 222 before anything reaches
			// the outer encoder.
			if (!(items.get(i) instanceof Pkcs12Attribute)) {
				throw new EncodingException(222, "Type validation error in PKCS12AttrSet.");
			}
			((Pkcs12Attribute)items.get(i)).encode(pkcs12AttrSetEncoder);
		}
		pkcs12AttrSetEncoder.wrap(tag);
		encoder.append(pkcs12AttrSetEncoder.toByteArray());
	}
	
	@Override
	protected AsnElement2 createElement() {
		return new Pkcs12Attribute();
	}
	
}
