package DormeTo;

/** An attribute of the element being parsed: namespace prefix ("" for none), local name, value. */
public class XmlAttribute {
	private final String prefix;
	private final String name;
	private final String value;

	XmlAttribute(String prefix, String name, String value) {
		this.prefix = prefix;
		this.name = name;
		this.value = value;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
