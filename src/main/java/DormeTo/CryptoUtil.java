package DormeTo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Byte and Base64 conversions for tokens. */
class CryptoUtil {
	/** UTF-8 bytes of the text. */
	public static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Base64 of the data, as ASCII bytes; with lineBreaks, in MIME lines of 76. */
	public static byte[] encode(byte[] data, boolean lineBreaks) {
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	/** The text of Base64 bytes made by encode. */
	public static String toBase64(byte[] encoded) {
		return new String(encoded, StandardCharsets.US_ASCII);
	}

	/** Base64Decoder's base, under the old JDK decoder's name. */
	static class BASE64Decoder {
	}
}
