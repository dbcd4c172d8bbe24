/*
 * The property is read on every call; parseBoolean treats null, and anything but "true" in any
 * case, as off.
 */
package DormeTo;

/** Process-wide switches: a switch is on when the JVM system property of its name is "true". */
public class ConfigStore {
	public static final ConfigStore settings = new ConfigStore();

	public boolean isEnabled(String name) {
		return Boolean.parseBoolean(System.getProperty(name));
	}
}
