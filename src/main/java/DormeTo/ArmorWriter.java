/*
 * Wraps binary key data in ASCII armor with a checksum line, and peels armored blocks off the
 * front of a TextBuffer one at a time, keeping the latest decoded bytes for getDecoded.
 */
package DormeTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.bouncycastle.bcpg.ArmoredInputStream;

/**
 * OpenPGP ASCII armor (RFC 4880 section 6.2): writes armored blocks, and reads them one at a time
 * out of a buffer.
 */
class ArmorWriter {
	private byte[] decoded = new byte[0];

	ArmorWriter() {
	}

	/** type 1 = public key block, 2 = private key block. */
	static void writeArmored(TextBuffer dest, byte[] data, int len, int type) {
		// Any type other than 2 is written as a public key block.
		String kind = type == 2 ? "PRIVATE KEY BLOCK" : "PUBLIC KEY BLOCK";
		dest.append("-----BEGIN PGP " + kind + "-----\r\n\r\n");
		String b64 = Base64.getEncoder().encodeToString(ByteSlices.copyRange(data, 0, len));
		for (int i = 0; i < b64.length(); i += 64)
			dest.append(b64.substring(i, Math.min(b64.length(), i + 64)) + "\r\n");
		// CRC-24 over the first len bytes, taken bit by bit; the 0x1000000 test catches the bit
		// shifted out of the 24.
		int crc = 0xB704CE;
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 16;
			for (int j = 0; j < 8; j++) {
				crc <<= 1;
				if ((crc & 0x1000000) != 0)
					crc ^= 0x1864CFB;
			}
		}
		// The CRC's three bytes, high byte first, encode to four Base64 characters.
		byte[] c = { (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc };
		dest.append("=" + Base64.getEncoder().encodeToString(c) + "\r\n");
		dest.append("-----END PGP " + kind + "-----\r\n");
	}

	/**
	 * Decodes the first armored block of data and removes it, with anything before it, from data.
	 * Without a block, all of data is dropped and nothing is decoded.
	 */
	void decodeArmor(TextBuffer data, boolean checkCrc) {
		// ISO-8859-1 maps each byte to one char, so string indexes are byte offsets and the bytes
		// round-trip unchanged.
		String text = new String(data.getBytes(), StandardCharsets.ISO_8859_1);
		int begin = text.indexOf("-----BEGIN PGP ");
		int end = begin < 0 ? -1 : text.indexOf("-----END PGP ", begin);
		int stop = end < 0 ? -1 : text.indexOf('\n', end);
		// stop lands just past the END line's newline, or at the end of the text when there is no
		// END or no newline after it.
		stop = end < 0 || stop < 0 ? text.length() : stop + 1;
		decoded = new byte[0];
		if (begin >= 0) {
			byte[] block = text.substring(begin, stop).getBytes(StandardCharsets.ISO_8859_1);
			try (InputStream in = ArmoredInputStream.builder().setIgnoreCRC(!checkCrc)
					.build(new ByteArrayInputStream(block))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				decoded = out.toByteArray();
			} catch (IOException e) {
				// On a decoding failure the whole buffer is emptied before the exception is
				// thrown.
				data.clear();
				throw new PgpException(e, 117, "Invalid armored data: " + PgpException.messageOf(e));
			}
		}
		byte[] rest = text.substring(stop).getBytes(StandardCharsets.ISO_8859_1);
		data.setBytes(rest, rest.length);
	}

	byte[] getDecoded() {
		return decoded;
	}

	int getDecodedLength() {
		return decoded.length;
	}
}
