package DormeTo;

class NbspDecodingFilter extends SequenceElement{

	AmpersandFilter firstFilter;
	WhitespaceFilter secondFilter;
	LineBreakFilter thirdFilter;
	NbspFilter nbspFilter;
	private boolean nbspChecked;

	public NbspDecodingFilter() {
		firstFilter = new AmpersandFilter();
		secondFilter = new WhitespaceFilter();
		thirdFilter = new LineBreakFilter();
		nbspFilter = new NbspFilter();
		nbspChecked = false;

		defaultByte = 48;
		// The nbsp stage stays off until read finds a 160 byte after the first three parts.
		nbspFilter.setEnabled(false);
		nbspFilter.defaultByte = 160;
	}

	@Override
	public void writeTo(ByteBuilder bb) throws PgpException {
		// The stages are written in parse order, and nbsp is written only when enabled, then
		// finished with defaultByte.
		ByteBuilder bb1 = new ByteBuilder();
		firstFilter.writeTo(bb1);
		secondFilter.writeTo(bb1);
		thirdFilter.writeTo(bb1);
		if (nbspFilter.isEnabled()){
			nbspFilter.setMarker(160);
			nbspFilter.writeTo(bb1);
		}
		bb1.finish(defaultByte);
		bb.append(bb1.toByteArray());
	}

	@Override
	protected int read(byte[] buf, int offset) {
		// Each stage must match in turn. The first that fails stops parsing at the offset it
		// returned.
		int minOffset = offset+baseOffset;
		int temp = firstFilter.parse(buf, offset);
		if (firstFilter.matched == false)
			return temp;
		offset = temp;
		temp = secondFilter.parse(buf, offset);
		if (secondFilter.matched == false)
			return temp;
		offset = temp;
		temp = thirdFilter.parse(buf, offset);
		if (thirdFilter.matched == false)
			return temp;
		offset = temp;

		// Nothing consumed: the rest is read without the nbsp check.
		if (offset == minOffset) {
			return readRemainder(buf, offset);
		} else {
			if (nbspChecked == false) {
				// At the end of the buffer the check is put off, so a later call can still make
				// it.
				if (offset >= buf.length) {
					return offset;
				} else {
					checkNbsp(buf, offset);
				}
			}
		}

		if (nbspFilter.isEnabled()) {
			offset = nbspFilter.parse(buf, offset);
		}

		return readRemainder(buf, offset);
	}

	// the optional part is present only when the next byte is 160
	private void checkNbsp(byte[] buf, int offset) {
		int off = byteAt(buf, offset);
		if (off == 160) {
			nbspFilter.setEnabled(true);
		}
		nbspChecked = true;
	}
}
