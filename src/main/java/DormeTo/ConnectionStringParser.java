/*
 * A single left-to-right scan: at each position it finds the next '=' and ';', reads either a bare
 * name or a name=value pair, and resumes after the ending ';'. A later duplicate of a name
 * overwrites the earlier one, and names are compared with case.
 */
package DormeTo;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads "Name=Value;Name=Value". A value may be quoted with " or ' to hold ';' (a doubled quote
 * inside stands for one); names are trimmed and keep their inner spaces and case.
 */
public class ConnectionStringParser {
	public static Hashtable<String, String> parse(String text) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		// Null text gives an empty table, not an error.
		if (text == null)
			return result;
		int i = 0, n = text.length();
		while (i < n) {
			int eq = text.indexOf('=', i);
			int semi = text.indexOf(';', i);
			// A ';' before the next '=' ends a name-only part; e.g. "Offline;A=1" gives Offline=""
			// and A="1".
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// A part without '=' names a setting with an empty value.
				int end = semi < 0 ? n : semi;
				String name = text.substring(i, end).trim();
				if (name.length() > 0)
					result.put(name, "");
				i = end + 1;
				continue;
			}
			String name = text.substring(i, eq).trim();
			int j = eq + 1;
			// Leading spaces are skipped, both to spot a quote and to drop them from an unquoted
			// value; that value keeps its trailing spaces.
			while (j < n && Character.isWhitespace(text.charAt(j)))
				j++;
			String value;
			if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
				char q = text.charAt(j);
				StringBuilder sb = new StringBuilder();
				j++;
				while (j < n) {
					char c = text.charAt(j);
					if (c == q) {
						// A doubled quote stands for one quote; e.g. 'it''s' reads as it's.
						if (j + 1 < n && text.charAt(j + 1) == q) {
							sb.append(q);
							j += 2;
							continue;
						}
						j++;
						break;
					}
					sb.append(c);
					j++;
				}
				value = sb.toString();
				// Text after the closing quote, up to the next ';', is dropped; an unclosed quote
				// runs to the end of the text.
				int end = text.indexOf(';', j);
				j = end < 0 ? n : end;
			} else {
				int end = text.indexOf(';', j);
				if (end < 0)
					end = n;
				value = text.substring(j, end);
				j = end;
			}
			// A part with an empty name, such as "=x", is skipped.
			if (name.length() > 0)
				result.put(name, value);
			// Steps past the ';' at j; at the end j equals n, so the loop stops.
			i = j + 1;
		}
		return result;
	}

	/** The first option whose name equals the given one, ignoring case; null if none. */
	public static Option findByName(List<Option> options, String name) {
		if (options == null || name == null)
			return null;
		// Null entries in the list are passed over.
		for (Option option : options)
			if (option != null && name.equalsIgnoreCase(option.name))
				return option;
		return null;
	}
}
