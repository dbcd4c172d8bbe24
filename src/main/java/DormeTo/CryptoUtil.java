/*
 * Static helpers on java.util.Base64 that turn text into UTF-8 bytes, bytes into Base64 bytes, and
 * Base64 bytes into text. BASE64Decoder decodes through the MIME decoder and reports bad input as
 * an IOException.
 */
package DormeTo;

import java.io.IOException;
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

	/** Base64 decoding in the form of the old JDK decoder (MIME: line breaks allowed); Base64Decoder's base. */
	static class BASE64Decoder {
		public byte[] decodeBuffer(String s) throws IOException {
			try {
				// The MIME decoder skips characters outside the Base64 alphabet, such as line
				// breaks, instead of rejecting them.
				return Base64.getMimeDecoder().decode(s);
			} catch (IllegalArgumentException e) {
				// Callers handle a single checked exception type; only the message carries over,
				// and the original exception is not attached as the cause.
				throw new IOException(e.getMessage());
			}
		}
	}
}
