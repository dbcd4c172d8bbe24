/*
 * Encodes and decodes a bag element made of an identifier, a value whose content type is chosen
 * from that identifier, and an optional attribute set. Encoding writes the children into a scratch
 * Packet and then writes the outer tag. Decoding reads the children back in the same order and
 * records whether the attributes were present.
 */
package DormeTo;

class SafeBag extends AsnElement {
	AlgorithmIdentifier bagId = new AlgorithmIdentifier();
	BagValue bagValue = new BagValue(0xA0);
	BagAttributes attributes = new BagAttributes();

	public SafeBag() {
		tag = 0x30;
		bagId.setTag(6);
	}

	@Override
	public void encode(Packet packet) throws ExceptionUtil {
		// Children are encoded into their own packet and the tag is written last, so the outer
		// 0x30 wraps content of known length.
		Packet p = new Packet();
		bagId.encode(p);
		bagValue.encode(p);
		if (attributes.isPresent()) {
			attributes.setTag(0x31);
			attributes.encode(p);
		}
		p.writeTag(tag);
		packet.write(p.getBytes(), p.getStart(), p.getEnd(), p.getSize());
	}

	@Override
	public void decodeFrom(Packet reader) throws ExceptionUtil {
		Packet p = reader.getContent();
		checkTagExact(p);
		bagId.decodeFrom(p);
		// An unrecognized identifier is held back until the attributes and the end of the content
		// have been read, so the reader is fully consumed before the throw.
		ExceptionUtil error = null;
		// Only these two identifiers select a content type; any other identifier leaves bagValue
		// undecoded and leads to the deferred error.
		if (bagId.oid.equals("1.2.840.113549.1.12.10.1.2"))
			bagValue.decodeValue(p, new ShroudedKeyBagContent());
		else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.3"))
			bagValue.decodeValue(p, new CertBagContent());
		else
			error = new ExceptionUtil(224, "Unrecognized Content-Type object identifier " + bagId.oid);
		// The attribute set is optional and is recognized only by the 0x31 tag.
		if (p.peekTag() == 0x31) {
			attributes.setDefined(true);
			attributes.decodeFrom(p);
		} else
			attributes.setDefined(false);
		p.finish();
		if (error != null)
			throw error;
	}
}
