/*
 * The constructor starts externalName equal to name and falls back to the name when the alias is
 * null, so (Email, null) shows as Email and (Email, e) shows as e. function and arguments stay
 * null until they are set.
 */
package DormeTo;

import java.util.List;

/**
 * A column of the select list or a condition: name is the table column ("*" for all), localName
 * the name the result shows (the alias), externalName the table column it reads. A function
 * column (UPPER(x), PATINDEX(p, x)) also has its function and arguments, names or literals.
 */
public class ColumnExpression {
	public String name;
	public String localName;
	public String externalName;
	public ScalarFunction function;
	public List<Token> arguments;

	public ColumnExpression(String name, String localName) {
		this.name = name;
		this.externalName = name;
		this.localName = localName == null ? name : localName;
	}
}
