package DormeTo;

/** One property row of a DAV multistatus reply: name, namespace, value, attributes and status. */
public class ResultRow {
	String name = "";
	String namespace = "";
	String value = "";
	String attributes = "";
	String status = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
