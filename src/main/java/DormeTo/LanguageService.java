/*
 * Looks up the running script's items by name, either as elements or as settings.
 */
package DormeTo;

/** The items of the running script, such as "_input", "_query" and "_connection". */
public interface LanguageService {
	TokenResponse getElement(String name);

	TokenResponse getSettings(String name);
}
