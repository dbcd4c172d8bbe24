package DormeTo;

/** Base of settings holders that can be cloned. */
public class SettingsBase implements Cloneable {
	public String getPlatformName() {
		return "Java";
	}
}
