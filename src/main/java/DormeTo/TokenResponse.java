package DormeTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * A row or item: a bag of named values. Names match ignoring case and keep the case first given;
 * each name holds one or more values in order. Setting "name#" appends a value to "name".
 */
public class TokenResponse {
	protected static final class Entry {
		final String name;
		final Vector<Object> values = new Vector<Object>();

		Entry(String name) {
			this.name = name;
		}
	}

	protected final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();

	/** The entry for a name, or null. */
	protected Entry entry(String name) {
		return name == null ? null : entries.get(name.toLowerCase());
	}

	private Entry create(String name) {
		Entry e = entries.get(name.toLowerCase());
		if (e == null)
			entries.put(name.toLowerCase(), e = new Entry(name));
		return e;
	}

	/** The value at index i of a name as text, or null. */
	public String getParameter(String name, int i) {
		Entry e = entry(name);
		if (e == null || i < 0 || i >= e.values.size() || e.values.get(i) == null)
			return null;
		return e.values.get(i).toString();
	}

	public String getParameter(String name) {
		return getParameter(name, 0);
	}

	public String get(String name) {
		return getParameter(name, 0);
	}

	public String getString(String name) {
		return getParameter(name, 0);
	}

	public String getValue(String name) {
		return getParameter(name, 0);
	}

	public int count(String name) {
		Entry e = entry(name);
		return e == null ? 0 : e.values.size();
	}

	public boolean has(String name) {
		return entry(name) != null;
	}

	/** Replaces the values of a name with this one; "name#" appends to "name" instead. */
	public void set(String name, String value) {
		if (name.endsWith("#")) {
			add(name.substring(0, name.length() - 1), value);
			return;
		}
		Entry e = create(name);
		e.values.clear();
		e.values.add(value);
	}

	public void setValue(String name, String value) {
		set(name, value);
	}

	/** Appends a value (text or an object such as a Vector) to a name. */
	public void add(String name, Object value) {
		create(name).values.add(value);
	}

	/** Sets the value at index i, filling the values before it with null. */
	public void setIndexed(String name, String value, int i) {
		Entry e = create(name);
		while (e.values.size() <= i)
			e.values.add(null);
		e.values.set(i, value);
	}

	public void clear() {
		entries.clear();
	}

	public String[] getNames() {
		List<String> names = new ArrayList<String>();
		for (Entry e : entries.values())
			names.add(e.name);
		return names.toArray(new String[names.size()]);
	}

	/** Names equal to the pattern, or starting with it when it ends in "*" (ignoring case). */
	public String[] getMatchingKeys(String pattern) {
		List<String> names = new ArrayList<String>();
		for (String name : getNames())
			if (matches(name, pattern))
				names.add(name);
		return names.toArray(new String[names.size()]);
	}

	static boolean matches(String name, String pattern) {
		if (pattern.endsWith("*"))
			return name.toLowerCase().startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase());
		return name.equalsIgnoreCase(pattern);
	}

	/** Appends every value of the given item under the same names. */
	public void addAll(TokenResponse from) {
		for (String name : from.getNames())
			for (Object v : from.entry(name).values)
				add(name, v);
	}
}
