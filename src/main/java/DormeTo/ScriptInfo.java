/*
 * Reads the first rsb:info element of a parsed script, searched depth-first, into a title, a
 * description and lists of column, input and output records. runScript then calls applyDefaults to
 * fill in missing inputs. Elements inside the block with any other name are ignored.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rsb:info block of a script. Each column (attr) and parameter (input, output) is a
 * TokenResponse holding the element's attributes as written, plus for columns: ColumnName,
 * datatype (xs:type, "string" when absent), IsKey, IsReadOnly, internalcolumnname, description;
 * for parameters: description.
 */
public class ScriptInfo {
	public String title = "";
	public String description = "";
	public final List<TokenResponse> columns = new ArrayList<TokenResponse>();
	public final List<TokenResponse> inputs = new ArrayList<TokenResponse>();
	public final List<TokenResponse> outputs = new ArrayList<TokenResponse>();

	static ScriptInfo read(TagContext root) {
		ScriptInfo info = new ScriptInfo();
		TagContext block = find(root);
		// A script without rsb:info yields empty strings and empty lists.
		if (block == null)
			return info;
		info.title = value(block.getAttribute("title"), "");
		// The block prefers description over desc, whereas each child below prefers desc over
		// description.
		info.description = value(block.getAttribute("description"), value(block.getAttribute("desc"), ""));
		for (TagContext e : block.getChildren()) {
			TokenResponse t = new TokenResponse();
			// Raw attributes are copied first, so the derived keys set afterwards overwrite any
			// attributes with the same name.
			for (Attribute a : e.attributes)
				t.set(a.getName(), a.getValue());
			t.set("description", value(e.getAttribute("desc"), value(e.getAttribute("description"), "")));
			if (e.name.equalsIgnoreCase("attr")) {
				// ColumnName is null when the attr element has no name attribute.
				t.set("ColumnName", e.getAttribute("name"));
				t.set("datatype", value(e.getAttribute("xs:type"), "string"));
				t.set("IsKey", value(e.getAttribute("key"), "false"));
				t.set("IsReadOnly", value(e.getAttribute("readonly"), "false"));
				if (e.getAttribute("other:internalcolumnname") != null)
					t.set("internalcolumnname", e.getAttribute("other:internalcolumnname"));
				info.columns.add(t);
			} else if (e.name.equalsIgnoreCase("input")) {
				info.inputs.add(t);
			} else if (e.name.equalsIgnoreCase("output")) {
				info.outputs.add(t);
			}
		}
		return info;
	}

	private static TagContext find(TagContext t) {
		if (t.name.equalsIgnoreCase("rsb:info"))
			return t;
		for (TagContext c : t.getChildren()) {
			TagContext f = find(c);
			if (f != null)
				return f;
		}
		return null;
	}

	private static String value(String v, String def) {
		return v == null ? def : v;
	}

	/** Gives each input parameter with a default that value, where the item has none. */
	public void applyDefaults(TokenResponse input) {
		for (TokenResponse p : inputs)
			if (p.get("default") != null && !input.has(p.get("name")))
				input.set(p.get("name"), p.get("default"));
	}
}
