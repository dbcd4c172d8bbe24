package DormeTo;

import java.util.ArrayList;
import java.util.List;

public class TextUtil {
	/** Mode 1 is Base64 of the UTF-8 text; other modes leave the text as it is. */
	public static String encode(int mode, String s) {
		return mode == 1 ? StringUtil.base64Encode(s) : s;
	}

	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	public static boolean isNullOrEmpty(String s) {
		return StringUtil.isEmpty(s);
	}

	public static boolean matches(String a, String b) {
		return StringUtil.equalsIgnoreCase(a, b);
	}

	public static String hostValue(String host) {
		return normalize(host).trim();
	}

	/** Splits at the literal separator; with trim, each part is trimmed and empty parts left out. */
	public static String[] split(String s, String separator, boolean trim) {
		if (!trim)
			return StringUtil.split(s, separator);
		List<String> parts = new ArrayList<String>();
		for (String part : StringUtil.split(s, separator))
			if (part.trim().length() > 0)
				parts.add(part.trim());
		return parts.toArray(new String[0]);
	}
}
