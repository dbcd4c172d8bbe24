/*
 * Shows a TokenResponse's named entries as one row of columns. Names map to positions, exactly or
 * lower-cased, and values come back as a list in entry order.
 */
package DormeTo;

import java.util.HashMap;
import java.util.Vector;

/** A record an op reads or emits: a TokenResponse seen as columns in order. */
public class DataRecord extends TokenResponse {
	/** Each name (as first given) with its column position. */
	public HashMap<String, Integer> getColumnIndexes() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		String[] names = getNames();
		for (int i = 0; i < names.length; i++)
			map.put(names[i], i);
		return map;
	}

	/** Each lower-cased name with its column position. */
	public HashMap<String, Integer> getIndexMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		String[] names = getNames();
		for (int i = 0; i < names.length; i++)
			map.put(names[i].toLowerCase(), i);
		return map;
	}

	/** The column values in order: the value of a name, or a Vector of them when it has several. */
	public Vector<Object> getValues() {
		Vector<Object> values = new Vector<Object>();
		for (Entry e : entries.values())
			values.add(e.values.size() == 1 ? e.values.get(0) : new Vector<Object>(e.values));
		return values;
	}

	public String[] matchKeys(String pattern) {
		// Delegates to the inherited getMatchingKeys under a shorter name.
		return getMatchingKeys(pattern);
	}
}
