/*
 * getProductName returns whatever the inherited getPlatformName gives and adds no logic.
 */
package DormeTo;

public class ConfigBase extends SettingsBase {
	public String getProductName() {
		return getPlatformName();
	}
}
