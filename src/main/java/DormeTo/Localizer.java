/*
 * Keeps one process-wide language and formats messages in it. A translator looks up the key's
 * text, or the key itself is used when no translator is given. The {n} placeholders are then
 * filled, and createException wraps the result in an ActionException.
 */
package DormeTo;

/** Formats messages in the current language; "{n}" is replaced by the n-th argument. */
public class Localizer {
	public static String DEFAULT_LANGUAGE = "en";
	private static String language = DEFAULT_LANGUAGE;

	public static void setLanguage(String lang) {
		language = lang == null ? DEFAULT_LANGUAGE : lang;
	}

	public static String format(MessageTranslator translator, String key, Object[] args) {
		String text = translator == null ? key : translator.translate(language, key);
		return replaceArgs(text, args);
	}

	public static ActionException createException(MessageTranslator translator, String connectorName, String key, Object[] args) {
		return new ActionException(connectorName, format(translator, key, args));
	}

	/** Plain "{n}" replacement: unlike MessageFormat, quotes around a placeholder don't stop it. */
	static String replaceArgs(String text, Object[] args) {
		if (text == null || args == null)
			return text;
		for (int i = 0; i < args.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		return text;
	}
}
