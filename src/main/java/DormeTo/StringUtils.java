package DormeTo;

public class StringUtils {
	public static boolean isEmpty(Object o) {
		return StringUtil.isEmpty(o);
	}

	public static boolean isNumeric(String s) {
		if (StringUtil.isEmpty(s))
			return false;
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int toInt(String s) {
		return Integer.parseInt(s.trim());
	}
}
