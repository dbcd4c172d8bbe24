package DormeTo;

class SequenceWithOptional extends SequenceElement{

	FirstElement firstElement;
	SecondElement secondElement;
	ThirdElement thirdElement;
	OptionalElement optionalElement;
	private boolean optionalChecked;

	public SequenceWithOptional() {
		firstElement = new FirstElement();
		secondElement = new SecondElement();
		thirdElement = new ThirdElement();
		optionalElement = new OptionalElement();
		optionalChecked = false;

		defaultByte = 48;
		// The optional element stays off until read finds a 160 byte after the first three parts.
		optionalElement.setEnabled(false);
		optionalElement.defaultByte = 160;
	}

	@Override
	public void writeTo(ByteBuilder bb) throws PgpException {
		// The elements are written in parse order, and the optional one only when enabled, then
		// finished with defaultByte.
		ByteBuilder bb1 = new ByteBuilder();
		firstElement.writeTo(bb1);
		secondElement.writeTo(bb1);
		thirdElement.writeTo(bb1);
		if (optionalElement.isEnabled()){
			optionalElement.setMarker(160);
			optionalElement.writeTo(bb1);
		}
		bb1.finish(defaultByte);
		bb.append(bb1.toByteArray());
	}

	@Override
	protected int read(byte[] buf, int offset) {
		// Each element must match in turn. The first that fails stops parsing at the offset it
		// returned.
		int minOffset = offset+baseOffset;
		int temp = firstElement.parse(buf, offset);
		if (firstElement.matched == false)
			return temp;
		offset = temp;
		temp = secondElement.parse(buf, offset);
		if (secondElement.matched == false)
			return temp;
		offset = temp;
		temp = thirdElement.parse(buf, offset);
		if (thirdElement.matched == false)
			return temp;
		offset = temp;

		// Nothing consumed: the rest is read without the optional check.
		if (offset == minOffset) {
			return readRemainder(buf, offset);
		} else {
			if (optionalChecked == false) {
				// At the end of the buffer the check is put off, so a later call can still make
				// it.
				if (offset >= buf.length) {
					return offset;
				} else {
					checkOptional(buf, offset);
				}
			}
		}

		if (optionalElement.isEnabled()) {
			offset = optionalElement.parse(buf, offset);
		}

		return readRemainder(buf, offset);
	}

	// the optional part is present only when the next byte is 160
	private void checkOptional(byte[] buf, int offset) {
		int tag = byteAt(buf, offset);
		if (tag == 160) {
			optionalElement.setEnabled(true);
		}
		optionalChecked = true;
	}
}
