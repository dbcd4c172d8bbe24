package DormeTo;

import java.util.Vector;

/**
 * A named item of a running script. Reads fall through to a source item for names it does not
 * hold itself; writes stay in this item.
 */
public class VariableScope extends TokenResponse {
	private TokenResponse source;
	private String name;

	public VariableScope(String name, TokenResponse source) {
		this.name = name;
		this.source = source;
	}

	@Override
	protected Entry entry(String n) {
		Entry e = super.entry(n);
		return e == null && source != null ? source.entry(n) : e;
	}

	public void setSource(VariableScope source) {
		this.source = source;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void putValue(String n, String value) {
		set(n, value);
	}

	public int getValueCount(String n) {
		return count(n);
	}

	/** The values of a name as text, or null; withSource reads through to the source item. */
	public Vector<String> getValues(String n, boolean withSource) {
		Entry e = withSource ? entry(n) : super.entry(n);
		if (e == null)
			return null;
		Vector<String> values = new Vector<String>();
		for (Object v : e.values)
			values.add(v == null ? null : v.toString());
		return values;
	}

	/**
	 * The names matching a pattern: "*" for all, "x*" for a prefix, "@ns" for the names in
	 * namespace ns ("ns:..."). With recursive the source item's names are included.
	 */
	public Vector<String> listNames(String pattern, boolean recursive) {
		if (pattern.startsWith("@"))
			pattern = pattern.substring(1) + ":*";
		Vector<String> names = new Vector<String>();
		for (String n : getMatchingKeys(pattern))
			names.add(n);
		TokenResponse from = recursive ? source : null;
		if (from != null)
			for (String n : from.getMatchingKeys(pattern))
				if (super.entry(n) == null)
					names.add(n);
		return names;
	}

	public void reset() {
		clear();
	}
}
