/*
 * Maps a key to text; Localizer passes its language as the domain.
 */
package DormeTo;

public interface MessageTranslator {
	String translate(String domain, String key);
}
