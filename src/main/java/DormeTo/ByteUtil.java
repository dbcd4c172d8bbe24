/*
 * Gathers byte and text helpers: slicing, text conversion through Strings, fixed UTF-8 and Latin-1
 * encodings, and Base64.
 */
package DormeTo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class ByteUtil {
	public static byte[] copyRange(byte[] src, int off, int len) {
		// A negative off, or one past the end, throws; a range reaching beyond the end is padded
		// with zeros.
		return Arrays.copyOfRange(src, off, off + len);
	}

	public static byte[] toBytes(String s) {
		return Strings.toBytes(s);
	}

	/** An OID in its dotted text form, as LDAP carries it. */
	public static byte[] toOidBytes(String oid) {
		return toBytes(oid);
	}

	public static String toText(byte[] b) {
		return Strings.fromBytes(b);
	}

	public static String trim(String s) {
		// A null string becomes an empty string rather than failing.
		return s == null ? "" : s.trim();
	}

	public static String decodeUtf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	public static String decodeLatin1(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	public static byte[] encodeUtf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] encodeLatin1(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String encodeBase64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	public static byte[] decodeBase64(byte[] b) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped input still decodes.
		return Base64.getMimeDecoder().decode(b);
	}
}
