/*
 * Lexer token made of text, a value type and a quoted flag, with shared constants for common
 * tokens. Equality ignores case, comparing text and type against another Token, or text alone
 * against a String. The tokens are used for keyword and operator tests, for rendering variable
 * placeholders, and for converting literals to values.
 */
package DormeTo;

public class Token {
	public ValueType type;
	public String text;
	public boolean quoted;

	public static final Token EMPTY = new Token("", ValueType.Identifier);
	public static final Token NULL = new Token("NULL", ValueType.Null);
	public static final Token QUESTION_MARK = new Token("?", ValueType.Identifier);
	public static final Token OPEN_BRACE = new Token("{", ValueType.Identifier);
	public static final Token CLOSE_BRACE = new Token("}", ValueType.Identifier);

	public Token(String text, ValueType type) {
		this(text, false, type);
	}

	public Token(String text, boolean quoted, ValueType type) {
		this.type = type;
		this.text = text;
		this.quoted = quoted;
	}

	public boolean isEmpty() {
		return this.equals(EMPTY);
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Quoted text never counts as a keyword, so a quoted identifier with a keyword's spelling
	 * stays an identifier.
	 */
	public boolean isKeyword(String keyword) {
		if (type != ValueType.Identifier)
			return false;
		else if (quoted)
			return false;
		else
			return text.equalsIgnoreCase(keyword);
	}

	public boolean isOperator(String operator) {
		if (type != ValueType.Operator)
			return false;
		else if (quoted)
			return false;
		else
			return text.equalsIgnoreCase(operator);
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + this.type.hashCode();
		// The text is lowercased here because equals ignores case, which keeps equal tokens
		// hashing alike.
		hash = 97 * hash + this.text.toLowerCase().hashCode();
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Token) {
			Token other = (Token) obj;
			return this.text.equalsIgnoreCase(other.text) & other.type == this.type;
		} else if (obj instanceof String) {
			String test = (String) obj;
			return this.text.equalsIgnoreCase(test);
		} else
			return false;
	}

	public boolean matches(Object obj) {
		return this.equals(obj);
	}

	public boolean isVariable() {
		// A variable is either the "?" identifier or any identifier starting with "@".
		return this.equals(QUESTION_MARK)
				||
				type == ValueType.Identifier & text.startsWith("@");
	}

	public String render(RenderContext renderContext) {
		if (isVariable())
			if (renderContext.isRaw())
				return QUESTION_MARK.text;
			else return renderContext.getVariablePrefix() + (text != null && text.length() > 0 ? text.substring(1) : text);
		else
			return text;
	}

	public Object toValue() {
		// Any token of type Null whose text is "null" in any case becomes Java null. A Bool token
		// is true only for "true" after trimming and ignoring case; any other type returns its
		// text.
		if (this.equals(Token.NULL))
			return null;
		else if (type == ValueType.Bool) {
			if (text == null)
				return false;
			else if (sameText("true", text.trim()))
				return true;
			else
				return false;
		} else
			return text;
	}

	private static boolean sameText(String s1, String s2) {
		return s1.equalsIgnoreCase(s2);
	}
}
