/*
 * ASN.1 constructed element made of a prefix header, a value block and a suffix trailer, which are
 * encoded and decoded in that order. A trailer can be configured through TrailerOptions.
 */
package DormeTo;

class Pkcs12Sequence extends AsnConstructed {
	PrefixHeader prefixHeader = new PrefixHeader();
	ValueBlock valueBlock = new ValueBlock();
	SuffixTrailer suffixTrailer;

	public Pkcs12Sequence() {
		// Both constructors set the same tag, which encodeTo writes; the only difference between
		// them is how the suffix trailer is created.
		tag = 0x30;
		suffixTrailer = new SuffixTrailer();
	}

	public Pkcs12Sequence(TrailerOptions trailerOptions) {
		tag = 0x30;
		suffixTrailer = new SuffixTrailer(trailerOptions);
	}

	@Override
	public void encodeTo(EncodeBuffer buffer) throws PgpException {
		// The three parts are encoded into a separate buffer first, and the tag is written into it
		// only after them, before the whole result is copied to the caller's buffer.
		EncodeBuffer encodeBuffer = new EncodeBuffer();
		prefixHeader.encodeTo(encodeBuffer);
		valueBlock.encodeTo(encodeBuffer);
		suffixTrailer.encodeTo(encodeBuffer);
		encodeBuffer.writeTag(tag);
		buffer.write(encodeBuffer.toBytes());
	}

	@Override
	protected int decodeElement(byte[] data, int cursor) {
		int newCursor = prefixHeader.decodeElement(data, cursor);
		// Each part reports whether it finished. If it did not, the cursor reached so far is
		// returned, and the later parts and decodeTrailer are not touched.
		if (!prefixHeader.complete)
			return newCursor;

		newCursor = valueBlock.decodeElement(data, newCursor);
		if (!valueBlock.complete)
			return newCursor;

		newCursor = suffixTrailer.decodeElement(data, newCursor);
		if (!suffixTrailer.complete)
			return newCursor;

		return decodeTrailer(data, newCursor);
	}
}
