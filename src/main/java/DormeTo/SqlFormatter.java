package DormeTo;

/** Writes values as SQL literals. */
public class SqlFormatter {
	/** Text in single quotes with quotes doubled; numbers, booleans and NULL as they are. */
	public static String formatLiteral(Token value) {
		if (value.type == ValueType.Null || value.text == null)
			return "NULL";
		if (value.type == ValueType.Str || value.quoted)
			return "'" + value.text.replace("'", "''") + "'";
		return value.text;
	}
}
