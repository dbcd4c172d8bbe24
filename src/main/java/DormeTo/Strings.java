package DormeTo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Strings {
	public static boolean areEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static String encode(int mode, String s) {
		return TextUtil.encode(mode, s);
	}

	public static String normalize(String s) {
		return TextUtil.normalize(s);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtil.equalsIgnoreCase(a, b);
	}

	public static boolean sameName(String a, String b) {
		return StringUtil.equalsIgnoreCase(a, b);
	}

	public static long parseHexInt(String s) {
		return Long.parseLong(s, 16);
	}

	public static long parseHexLong(String s) {
		return Long.parseUnsignedLong(s, 16);
	}

	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String fromBytes(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
