/*
 * Keeps a schema element's name; resolveTypeName cuts at the last dot, so "NS.Customer" gives
 * "Customer" and a name without a dot stays whole.
 */
package DormeTo;

/** A named element of an entity data model schema, read through an XmlNavigator. */
class SchemaElement {
	protected String name;

	SchemaElement(String name, XmlNavigator reader) {
		this.name = name;
	}

	/** A qualified type name ("Namespace.Customer") resolves to the type's own name. */
	protected String resolveTypeName(String typeName) {
		return typeName == null ? "" : typeName.substring(typeName.lastIndexOf('.') + 1);
	}
}
