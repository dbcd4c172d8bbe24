/*
 * Holds one byte buffer for each side: callers set the format and one side, call convert, then
 * read the other side.
 */
package DormeTo;

/**
 * Converts control values between bytes and their text form. Format 8 (the one used) is Base64.
 * convert(1) decodes the encoded data, convert(2) encodes the decoded data.
 */
class Codec {
	private int format;
	/**
	 * Both sides start as the shared empty array, so converting a side that was never set gives
	 * empty output.
	 */
	private byte[] encoded = SocketClient.EMPTY_BYTES;
	private byte[] decoded = SocketClient.EMPTY_BYTES;

	Codec(Object listener, Object lock) {
	}

	void setFormat(int format) {
		this.format = format;
	}

	void setEncodedData(byte[] data) {
		encoded = data;
	}

	void setDecodedData(byte[] data) {
		decoded = data;
	}

	byte[] getEncodedData() {
		return encoded;
	}

	byte[] getDecodedData() {
		return decoded;
	}

	void convert(int direction) throws ProtocolException {
		// Any other format fails with code 202 before either buffer changes.
		if (format != 8)
			throw new ProtocolException(202, "Unsupported format " + format + ".");
		try {
			// Direction 1 decodes and any other value encodes, going through Base64 text turned
			// into bytes by ByteUtil.toBytes; e.g. decoded Man becomes encoded TWFu.
			if (direction == 1)
				decoded = ByteUtil.decodeBase64(encoded);
			else
				encoded = ByteUtil.toBytes(ByteUtil.encodeBase64(decoded));
		} catch (IllegalArgumentException e) {
			// Bad input leaves the target buffer unchanged and is reported with code 202 and the
			// decoder's message.
			throw new ProtocolException(202, "Bad Base64 data: " + e.getMessage());
		}
	}
}
