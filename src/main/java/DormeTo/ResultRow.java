/*
 * Typed setters that each store one string under a fixed lowercase key (name, namespace, value,
 * attributes, status) through TokenResponse.set.
 */
package DormeTo;

/** One property row of a DAV multistatus reply: name, namespace, value, attributes and status. */
public class ResultRow extends TokenResponse {
	public void setName(String name) {
		set("name", name);
	}

	public void setNamespace(String namespace) {
		set("namespace", namespace);
	}

	public void setValue(String value) {
		set("value", value);
	}

	public void setAttributes(String attributes) {
		set("attributes", attributes);
	}

	public void setStatus(String status) {
		set("status", status);
	}
}
