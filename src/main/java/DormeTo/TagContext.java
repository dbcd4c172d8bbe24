package DormeTo;

import java.util.Vector;

/** One element of a parsed script, with the handler that runs it (null for plain data elements). */
public class TagContext {
	public String name;
	public Vector<Attribute> attributes = new Vector<Attribute>();
	public Object handler;
	public Object location;
	/** Set by rsb:loop: the state rsb:continue goes back to. */
	public Object loopEntryState;
	private final Vector<TagContext> children = new Vector<TagContext>();

	public TagContext(String name, Object location) {
		this.name = name;
		this.location = location;
	}

	public Vector<TagContext> getChildren() {
		return children;
	}

	public void removeChild(TagContext child) {
		children.remove(child);
	}

	public TagContext getElement() {
		return this;
	}

	/** The value of an attribute (name ignoring case), or null. */
	public String getAttribute(String attr) {
		for (Attribute a : attributes)
			if (a.getName().equalsIgnoreCase(attr))
				return a.getValue();
		return null;
	}
}
