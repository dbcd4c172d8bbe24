/*
 * Adds nothing to ConfigSetting; the constructor passes the setting text through.
 */
package DormeTo;

/** The server components' name for ConfigSetting. */
public class ConfigOption extends ConfigSetting {
	public ConfigOption(String setting) {
		super(setting);
	}
}
