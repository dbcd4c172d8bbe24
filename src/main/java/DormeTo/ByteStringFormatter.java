/*
 * A record of kind 3 whose text form lists each of its bytes, formatted by PgpUtil and separated
 * by commas, after the base class's text.
 */
package DormeTo;

class ByteStringFormatter extends FormattedRecord {

	public ByteStringFormatter() {
		super();
		init(21, 4, false);
		kind = 3;
	}

	@Override
	public String toString() {
		super.toString();
		byte[] bytes = getBytes();
		for (int i = 0; i < getLength(); i++) {
			buffer.append(", ");
			buffer.append(PgpUtil.formatByte(bytes[i]));
		}

		return buffer.text();
	}
}
