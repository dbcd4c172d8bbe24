package DormeTo;

import java.io.IOException;
import java.util.Base64;

/** Base64 decoding in the form of the old JDK decoder, on java.util.Base64 (MIME: line breaks allowed). */
public class BASE64Decoder {
	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
