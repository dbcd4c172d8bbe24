/*
 * Looks up elements in a DOM document by slash paths and reads their attributes. moveTo changes
 * the current path only after find locates an element there, while setPath stores any path
 * unchecked; getAttribute runs find again on every call.
 */
package DormeTo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks a parsed XML document by slash paths of element names ("/Schema/Association/End"); the
 * current path names the element whose attributes are read.
 */
class XmlNavigator {
	private Document document;
	private String path = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Moves to the path when an element is there; otherwise stays and returns false. */
	public boolean moveTo(String path) {
		if (find(path) == null)
			return false;
		this.path = path;
		return true;
	}

	/** The attribute of the current element, or null when it or the element is absent. */
	public String getAttribute(String name) {
		Element e = find(path);
		return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
	}

	/**
	 * Each name picks the first child element with that name, so later siblings with the same name
	 * are never reached. When no name is walked, the node is still the Document and null is
	 * returned.
	 */
	private Element find(String path) {
		Node node = document;
		for (String name : StringUtil.split(path, "/")) {
			Node child = node.getFirstChild();
			while (child != null && !(child instanceof Element && child.getNodeName().equals(name)))
				child = child.getNextSibling();
			if (child == null)
				return null;
			node = child;
		}
		return node instanceof Element ? (Element) node : null;
	}
}
