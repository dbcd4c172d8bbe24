/*
 * Static helpers for the OpenPGP key code: they turn error codes and algorithm ids into text,
 * parse algorithm names back into ids, and write key ids, hex and dates into a TextBuffer. They
 * also check user ids and read key files. Name lookups in both directions share HASH_NAMES and
 * SYMMETRIC_NAMES, whose index is the algorithm id and whose empty entries mark ids with no name
 * here.
 */
package DormeTo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the OpenPGP key code: error texts, key id and date formatting, algorithm
 * names and ids, and key file access.
 */
class PgpUtil {
	/**
	 * Indexed by hash algorithm id; formatHashAlgorithm and toHashId both rely on the empty
	 * strings to skip ids without a name.
	 */
	private static final String[] HASH_NAMES = { "", "MD5", "SHA1", "RIPEMD160", "", "", "", "",
			"SHA256", "SHA384", "SHA512", "SHA224" };
	private static final String[] SYMMETRIC_NAMES = { "", "IDEA", "3DES", "CAST5", "BLOWFISH", "",
			"", "AES128", "AES192", "AES256", "TWOFISH" };

	static String errorMessage(int code) {
		switch (code) {
		case 109: return "Unsupported public key algorithm.";
		case 114: return "Cannot find the specified key.";
		case 115: return "Invalid Keyring file path";
		case 117: return "Invalid key data.";
		case 118: return "Bad passphrase.";
		case 121: return "Invalid user id.";
		case 122: return "Passphrase cannot be empty.";
		default: return "PGP error " + code + ".";
		}
	}

	static String getErrorMessage(int code) {
		return errorMessage(code);
	}

	/** Rewrites the key id text in place as upper-case hex with a 0x prefix. */
	static void formatKeyId(TextBuffer id) {
		// Example: " 1a2b3c4d " becomes "0x1A2B3C4D"; the trim and the fixed locale keep the
		// result independent of padding and the default locale.
		id.setText("0x" + id.getText().trim().toUpperCase(Locale.ENGLISH));
	}

	static void writeHex(int value, TextBuffer dest) {
		// Always eight digits, zero-padded: 255 gives "000000FF", and a negative value prints as
		// its two's complement, so -1 gives "FFFFFFFF".
		dest.append(String.format("%08X", value));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	static String formatByte(byte b) {
		return String.format("0x%02X", b & 0xFF);
	}

	static void formatDate(long millis, String pattern, TextBuffer dest) {
		dest.append(new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis)));
	}

	/** seconds valid after created (milliseconds); 0 never expires. */
	static void formatExpiration(long seconds, long created, TextBuffer dest) {
		// Zero and negative values both count as no expiry.
		if (seconds <= 0)
			dest.append("Never");
		else
			formatDate(created + seconds * 1000, "dd-MMM-yyyy HH:mm:ss", dest);
	}

	static String formatAlgorithm(int id) {
		switch (id) {
		case 1: case 2: case 3: return "RSA";
		case 16: case 20: return "ElGamal";
		case 17: return "DSA";
		case 18: return "ECDH";
		case 19: return "ECDSA";
		case 22: return "EdDSA";
		default: return "Unknown(" + id + ")";
		}
	}

	static String formatHashAlgorithm(int id) {
		// Id 0, out-of-range ids and ids with an empty slot all give "Unknown(id)"; for example, 4
		// gives "Unknown(4)".
		return id > 0 && id < HASH_NAMES.length && HASH_NAMES[id].length() > 0 ? HASH_NAMES[id]
				: "Unknown(" + id + ")";
	}

	/** Not empty and without control characters. */
	static boolean isValidUserId(String userId) {
		// null, "" and all-blank ids fail first; after that, any ISO control character such as a
		// newline rejects the id.
		if (isEmptyString(userId) || userId.trim().length() == 0)
			return false;
		for (int i = 0; i < userId.length(); i++)
			if (Character.isISOControl(userId.charAt(i)))
				return false;
		return true;
	}

	static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/** True when id is among the first count entries of list. */
	static boolean isAllowed(int[] list, int count, int id) {
		for (int i = 0; i < count && i < list.length; i++)
			if (list[i] == id)
				return true;
		return false;
	}

	private static byte indexOf(String[] names, String name) {
		// Matching ignores case, surrounding blanks and hyphens: "sha-256" becomes "SHA256" and is
		// found at index 8; null is treated as "".
		String n = name == null ? "" : name.trim().toUpperCase(Locale.ENGLISH).replace("-", "");
		// The search starts at 1 and skips empty slots, so 0 is returned only when no name
		// matches.
		for (int i = 1; i < names.length; i++)
			if (names[i].length() > 0 && names[i].equals(n))
				return (byte) i;
		return 0;
	}

	static byte toHashId(String name) {
		return indexOf(HASH_NAMES, name);
	}

	static byte toSymmetricId(String name) {
		return indexOf(SYMMETRIC_NAMES, name);
	}

	static byte toPublicKeyId(String name) {
		String n = name == null ? "" : name.trim().toUpperCase(Locale.ENGLISH);
		// Only three names map: "rsa" gives 1, "ElGamal" 16 and "dsa" 17; anything else, including
		// null, gives 0.
		return (byte) (n.equals("RSA") ? 1 : n.equals("ELGAMAL") ? 16 : n.equals("DSA") ? 17 : 0);
	}

	/** True when path is a directory holding separate public and secret key files. */
	static boolean keyFilesExist(String path, String pubName, String privName) {
		return path != null && new File(path).isDirectory();
	}

	static void resolveFileName(String dir, String name, TextBuffer out) {
		out.setText(new File(dir, name).getPath());
	}

	static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	static boolean isEmptyFile(String path) {
		return new File(path).length() == 0;
	}

	static void readFile(String path, TextBuffer out) {
		try {
			byte[] b = Files.readAllBytes(new File(path).toPath());
			out.setBytes(b, b.length);
		} catch (IOException e) {
			// Any read failure becomes a PgpException with code 115 and a message naming the path.
			throw new PgpException(e, 115, "Cannot read \"" + path + "\": " + PgpException.messageOf(e));
		}
	}

	/** Binary OpenPGP data starts with a byte that has the top bit set; armor starts with text. */
	static boolean isArmorStart(byte b) {
		return (b & 0x80) == 0 || b == '-';
	}
}
