/*
 * Looks up limit or offset in the context's query. A literal token returns its text, such as "10",
 * while a variable such as @max is resolved by name in context.parameters, giving null when it is
 * absent or unset.
 */
package DormeTo;

/** Answers the script's _query item. The base knows limit and offset; null for other names. */
public abstract class QueryBuilderBase {
	public String getValue(String name, QueryContext context) throws ActionException {
		Token t = context.query == null ? null : name.equalsIgnoreCase("limit") ? context.query.limit
				: name.equalsIgnoreCase("offset") ? context.query.offset : null;
		if (t == null || !t.isVariable())
			return t == null ? null : t.text;
		Option option = ConnectionStringParser.findByName(context.parameters, t.text);
		return option == null || option.value == null ? null : option.value.toString();
	}
}
