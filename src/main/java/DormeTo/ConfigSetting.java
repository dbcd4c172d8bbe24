/*
 * Every method forwards to a single NameValuePair method, so matches and nameIs, booleanValue and
 * getBooleanValue, and stringValue and getStringValue are exact synonyms, while isQuery and
 * intValue wrap isNoValue and getInt.
 */
package DormeTo;

/** A "Name=Value" setting or a "Name" query: NameValuePair under the names the clients call. */
public class ConfigSetting extends NameValuePair {
	public ConfigSetting(String setting) {
		super(setting);
	}

	public boolean matches(String name) {
		return nameEquals(name);
	}

	public boolean nameIs(String name) {
		return nameEquals(name);
	}

	public boolean isQuery() {
		return isNoValue();
	}

	public boolean booleanValue() {
		return getBoolean();
	}

	public boolean getBooleanValue() {
		return getBoolean();
	}

	public String stringValue() {
		return getValue();
	}

	public String getStringValue() {
		return getValue();
	}

	public int intValue() {
		return getInt();
	}
}
