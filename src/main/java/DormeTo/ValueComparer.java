package DormeTo;

public class ValueComparer {
	/** Case-insensitive equality; null matches only null. */
	public static boolean matches(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
