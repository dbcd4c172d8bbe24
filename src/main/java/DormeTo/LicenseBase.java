/*
 * Holds the static licence checks that callers use, each giving a fixed answer. The class tests
 * return false, the signature, runtime-key and expiration checks return fixed nonzero codes, and
 * the days count is -1. Making a runtime key throws, and decodeLicense zeroes the buffer from
 * offset on. Only the text conversions and the node id compute anything.
 */
package DormeTo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the licence verification core, whose algorithm is not part of this project. It
 * always refuses: no licence decodes, no signature or runtime key verifies, and no key is made.
 */
public class LicenseBase {
	static byte[] getBytes(String s) {
		// ISO-8859-1 maps each char to one byte, and chars above 255 become "?".
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static String getString(byte[] b, int offset, int length) {
		// The length is clipped to the bytes left after offset, so an overlong length reads to the
		// end.
		return new String(b, offset, Math.min(length, b.length - offset), StandardCharsets.ISO_8859_1);
	}

	/** The key material is not in the project: the buffer stays as filled. */
	static void applyHashKey(byte[] b, byte first, byte second) {
	}

	/** Decodes nothing: the buffer is emptied, which LicenseChecker reads as an unusable licence. */
	static void decodeLicense(byte[] license, int offset) {
		java.util.Arrays.fill(license, offset, license.length, (byte)0);
	}

	static boolean LIC_CLASS_VALID(byte c) {
		return false;
	}

	static boolean LIC_CLASS_NOACTIVATION(byte c) {
		return false;
	}

	static boolean LIC_CLASS_SINGLECONTROL(byte c) {
		return false;
	}

	static boolean LIC_CLASS_EXPIRING(byte c) {
		return false;
	}

	static boolean LIC_CLASS_EMBEDDABLE(byte c) {
		return false;
	}

	/** Nonzero: the signature does not verify. */
	static int LIC_VERSIG(byte[] license, byte[] nodeId, byte[] signature, byte[] key) {
		return 8;
	}

	/** Nonzero: the runtime key does not verify. */
	static int LIC_VERIFY_RTKEY(byte[] key, byte[] secondaryKey, int productCode) {
		return 18;
	}

	static int LIC_CHECK_EXPIRATION(byte[] license) {
		return 9;
	}

	static int LIC_DAYS_TO_EXPIRATION(byte[] license) {
		return -1;
	}

	static void LIC_MAKE_RTKEY(byte[] result, byte[] key, byte[] secondaryKey) {
		throw new UnsupportedOperationException("No runtime key is made.");
	}

	/** This machine's node ID for messages: eight hex digits from the host name. */
	static String LIC_GETNODEID() {
		String host = "";
		try {
			// A failed host lookup is ignored and leaves the empty host name in place.
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}
		// The String hash prints as eight uppercase hex digits of its 32 bits, so a hash of -1
		// gives FFFFFFFF.
		return String.format("%08X", host.hashCode());
	}
}
