/*
 * Parses one SQL statement in two passes: lex turns the whole string into tokens, then statement
 * walks them with the cursor pos and fills the Query through recursive-descent helpers. Past the
 * end, peek returns Token.EMPTY, so no helper needs a bounds check. Every failure is an
 * ActionException, and the statement must consume all tokens.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one SQL statement into a Query: SELECT cols|* FROM t [WHERE ...] [ORDER BY ...]
 * [LIMIT n [OFFSET m]], INSERT INTO t (cols) VALUES (...), UPDATE t SET c = v, ... [WHERE ...],
 * DELETE FROM t [WHERE ...], EXEC proc @p = v, ... and {call proc(?, ...)}. The operators and the
 * reserved words come from ProviderMetadata; IN, LIKE and IS [NOT] NULL are read too, so that the
 * query builder can refuse them.
 */
public class QueryParser {
	/**
	 * Words that end a bare name: name() refuses them, alias() and column() won't take them as
	 * aliases, and the skip over an ON condition stops at them.
	 */
	private static final List<String> CLAUSES = Arrays.asList("WHERE", "ORDER", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT",
			"RIGHT", "FULL", "CROSS", "ON", "FROM", "SET", "VALUES", "AS");

	public Query query = new Query();
	/**
	 * Points at the same SelectStatement as query.select, so a write through either is seen in
	 * both.
	 */
	public SelectStatement selectStatement = query.select;
	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;

	public static QueryParser parse(String sql) throws ActionException {
		QueryParser parser = new QueryParser();
		parser.lex(sql);
		parser.statement();
		return parser;
	}

	private static ActionException error(String detail) {
		return Messages.createException("SqlParser", Messages.QUERY_PARSE_FAILED, detail);
	}

	private void lex(String s) {
		List<String> ops = Arrays.asList(ProviderMetadata.getOperators());
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '\'' || c == '"' || c == '[' || c == '`') {
				char close = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				for (;; j++) {
					if (j >= n)
						throw error("The quoted text at " + i + " is not closed.");
					// A doubled closing character is an escape: 'it''s' reads as it's and [a]]b]
					// as a]b, because the first of the pair is skipped and the second appended.
					if (s.charAt(j) == close && (j + 1 >= n || s.charAt(j + 1) != close))
						break;
					if (s.charAt(j) == close)
						j++;
					text.append(s.charAt(j));
				}
				// Quoted tokens are marked so that name() skips the bare-word checks; only single
				// quotes make a string, while the other quotes make an identifier.
				tokens.add(new Token(text.toString(), true, c == '\'' ? ValueType.Str : ValueType.Identifier));
				j++;
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.'))
					j++;
				tokens.add(new Token(s.substring(i, j), ValueType.Number));
			} else if (Character.isLetter(c) || c == '_' || c == '@') {
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
					j++;
				String word = s.substring(i, j);
				ValueType type = ValueType.Identifier;
				// NULL, TRUE, FALSE and operator words are retyped whatever their case; LIKE is an
				// operator even when ProviderMetadata does not list it.
				if (word.equalsIgnoreCase("NULL"))
					type = ValueType.Null;
				else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
					type = ValueType.Bool;
				else if (ops.contains(word.toUpperCase()) || word.equalsIgnoreCase("LIKE"))
					type = ValueType.Operator;
				tokens.add(new Token(word, type));
			} else if ("=!<>".indexOf(c) >= 0) {
				// The pair is tried before the single character, so "<=" stays one token when it
				// is listed; "<>" is always accepted, and at the last character the pair is empty.
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (ops.contains(two) || two.equals("<>"))
					j = i + 2;
				else if (!ops.contains(String.valueOf(c)))
					throw error("Unexpected character '" + c + "' at " + i + ".");
				tokens.add(new Token(s.substring(i, j), ValueType.Operator));
			} else if ("(),*{}.;-?".indexOf(c) >= 0) {
				// These become one-character identifier tokens; value() later joins a "-" with the
				// number after it, and "?" stands for a positional variable.
				tokens.add(new Token(String.valueOf(c), ValueType.Identifier));
			} else
				throw error("Unexpected character '" + c + "' at " + i + ".");
			i = j;
		}
	}

	private Token peek() {
		return pos < tokens.size() ? tokens.get(pos) : Token.EMPTY;
	}

	private boolean accept(String keyword) {
		// Matches the token as a keyword or an operator and moves past it only on a match, so
		// callers can try alternatives in turn.
		if (peek().isKeyword(keyword) || peek().isOperator(keyword)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String keyword) {
		if (!accept(keyword))
			throw error("Expected " + keyword + (pos < tokens.size() ? " at '" + peek().text + "'." : " at the end."));
	}

	/** A table, column or procedure name; a qualifier ("t.col") is dropped. */
	private String name() {
		Token t = peek();
		boolean bare = t.type == ValueType.Identifier && !t.quoted;
		// Quoted names skip the first-character, clause and reserved-word checks; bare names must
		// start with a letter or an underscore.
		if (t.type != ValueType.Identifier || t.isEmpty() || bare && (!Character.isLetter(t.text.charAt(0)) && t.text.charAt(0) != '_'
				|| CLAUSES.contains(t.text.toUpperCase())))
			throw error(pos < tokens.size() ? "Expected a name at '" + t.text + "'." : "Expected a name at the end.");
		if (bare && ProviderMetadata.isReservedWord(t.text))
			throw Messages.createException("SqlParser", Messages.KEYWORD_UNSUPPORTED, t.text);
		pos++;
		// A following "." restarts the read, so "t.col" gives "col" and "a.b.c" gives "c".
		return accept(".") ? name() : t.text;
	}

	private void statement() {
		boolean braces = accept("{");
		Token first = peek();
		pos++;
		if (first.isKeyword("SELECT"))
			select();
		else if (first.isKeyword("INSERT")) {
			query.kind = "INSERT";
			expect("INTO");
			selectStatement.table = name();
			expect("(");
			do
				query.columnNames.add(name());
			while (accept(","));
			expect(")");
			expect("VALUES");
			values();
		} else if (first.isKeyword("UPDATE")) {
			query.kind = "UPDATE";
			selectStatement.table = name();
			expect("SET");
			do {
				query.columnNames.add(name());
				expect("=");
				query.values.add(value());
			} while (accept(","));
			where();
		} else if (first.isKeyword("DELETE")) {
			query.kind = "DELETE";
			expect("FROM");
			selectStatement.table = name();
			where();
		} else if (first.isKeyword("EXEC") || first.isKeyword("EXECUTE") || first.isKeyword("CALL")) {
			query.kind = "EXEC";
			selectStatement.table = name();
			// CALL takes optional parentheses holding positional values with no column names; "()"
			// gives an empty list.
			if (first.isKeyword("CALL") && accept("(") && !accept(")")) {
				do
					query.values.add(value());
				while (accept(","));
				expect(")");
			} else if (peek().isVariable() && !peek().quoted)
				do {
					// EXEC parameters keep their names without the first character: "@id = 5" adds
					// "id" to columnNames and 5 to values.
					query.columnNames.add(tokens.get(pos++).text.substring(1));
					expect("=");
					query.values.add(value());
				} while (accept(","));
		} else
			throw error("Expected SELECT, INSERT, UPDATE, DELETE or EXEC at '" + first.text + "'.");
		if (braces)
			expect("}");
		accept(";");
		if (pos < tokens.size())
			throw error("Unexpected '" + peek().text + "'.");
	}

	private void select() {
		query.kind = "SELECT";
		if (accept("*"))
			selectStatement.columns.add(new ColumnExpression("*", null));
		else
			do
				selectStatement.columns.add(column());
			while (accept(","));
		expect("FROM");
		selectStatement.table = name();
		alias();
		while (peek().isKeyword("JOIN") || peek().isKeyword("INNER") || peek().isKeyword("LEFT") || peek().isKeyword("RIGHT")
				|| peek().isKeyword("FULL") || peek().isKeyword("CROSS")) {
			// Join kinds and OUTER are skipped; only the joined table name is kept in joins.
			while (accept("INNER") || accept("LEFT") || accept("RIGHT") || accept("FULL") || accept("CROSS") || accept("OUTER"))
				;
			expect("JOIN");
			selectStatement.joins.add(name());
			alias();
			// The ON condition is not parsed: its tokens are skipped up to the next clause word or
			// the end.
			if (accept("ON"))
				while (pos < tokens.size() && !CLAUSES.contains(peek().text.toUpperCase()))
					pos++;
		}
		where();
		if (accept("ORDER")) {
			expect("BY");
			do {
				String column = name();
				SortOrder order = accept("DESC") ? SortOrder.Desc : SortOrder.Asc;
				if (order == SortOrder.Asc)
					accept("ASC");
				query.orderInfo.items.add(new OrderByItem(column, order));
			} while (accept(","));
		}
		if (accept("LIMIT")) {
			query.limit = value();
			// OFFSET is read only after LIMIT; on its own it is left over and rejected by
			// statement().
			if (accept("OFFSET"))
				query.offset = value();
		}
	}

	private void alias() {
		// The alias is read through name() for its checks and then dropped. Without AS, only a
		// non-variable identifier that is quoted, or starts with a letter and is not a clause
		// word, counts as an alias.
		if (accept("AS") || peek().type == ValueType.Identifier && !peek().isEmpty() && !peek().isVariable()
				&& (peek().quoted || Character.isLetter(peek().text.charAt(0)) && !CLAUSES.contains(peek().text.toUpperCase())))
			name();
	}

	/** A select list entry: a column or a function of columns and literals, with an optional alias. */
	private ColumnExpression column() {
		String name = name();
		ColumnExpression column = new ColumnExpression(name, null);
		if (accept("(")) {
			// Only names that ScalarFunction knows may be called. The first name argument becomes
			// the column's name and externalName, and literals or variables go through value().
			column.function = ScalarFunction.forName(name);
			if (column.function == null)
				throw Messages.createException("SqlParser", Messages.KEYWORD_UNSUPPORTED, name);
			column.arguments = new ArrayList<Token>();
			column.externalName = null;
			do {
				Token t = peek();
				if (t.type == ValueType.Identifier && !t.isVariable() && !t.isKeyword("-")) {
					t = new Token(name(), ValueType.Identifier);
					if (column.externalName == null)
						column.name = column.externalName = t.text;
				} else
					t = value();
				column.arguments.add(t);
			} while (accept(","));
			expect(")");
			// Without an alias, the local name is the upper-case function name: fn(city) gives
			// localName "FN" and externalName "city".
			column.localName = name.toUpperCase();
		}
		if (accept("AS") || peek().type == ValueType.Identifier && !peek().isEmpty() && !CLAUSES.contains(peek().text.toUpperCase())
				&& !peek().isKeyword(",") && (peek().quoted || Character.isLetter(peek().text.charAt(0))))
			column.localName = name();
		return column;
	}

	private void values() {
		expect("(");
		do
			query.values.add(value());
		while (accept(","));
		expect(")");
	}

	/** A literal or a variable; a "-" before a number joins it. */
	private Token value() {
		Token t = peek();
		pos++;
		// A "-" joins the number after it, so the tokens "-" and "5" give the number "-5".
		if (t.isKeyword("-") && peek().type == ValueType.Number)
			return new Token("-" + tokens.get(pos++).text, ValueType.Number);
		if (t.isVariable() && !t.quoted) {
			// A "?" is named by its place in parameterNames: in "a = @x AND b = ?" the list
			// becomes [@x, @2]. A repeated name is added only once.
			if (t.text.equals("?"))
				t = new Token("@" + (query.parameterNames.size() + 1), ValueType.Identifier);
			if (!query.parameterNames.contains(t.text))
				query.parameterNames.add(t.text);
			return t;
		}
		if (t.type == ValueType.Str || t.type == ValueType.Number || t.type == ValueType.Bool || t.type == ValueType.Null)
			return t;
		pos--;
		throw error(pos < tokens.size() ? "Expected a value at '" + t.text + "'." : "Expected a value at the end.");
	}

	private void where() {
		if (accept("WHERE"))
			selectStatement.where = condition();
	}

	private Condition condition() {
		// OR binds loosest and both levels associate to the left: "a = 1 OR b = 2 AND c = 3" gives
		// Or(a = 1, And(b = 2, c = 3)).
		Condition c = conjunction();
		while (accept("OR"))
			c = new BinaryCondition(c, BinaryCondition.Operator.Or, conjunction());
		return c;
	}

	private Condition conjunction() {
		Condition c = comparison();
		while (accept("AND"))
			c = new BinaryCondition(c, BinaryCondition.Operator.And, comparison());
		return c;
	}

	private Condition comparison() {
		if (accept("(")) {
			Condition c = condition();
			expect(")");
			return c;
		}
		ColumnExpression column = new ColumnExpression(name(), null);
		Token op = peek();
		pos++;
		// IS must be followed by an optional NOT and then NULL, giving the operator "IS" or "IS
		// NOT" with Token.NULL as the value.
		if (op.isKeyword("IS")) {
			String operator = accept("NOT") ? "IS NOT" : "IS";
			if (peek().type != ValueType.Null)
				throw error("Expected NULL after " + operator + ".");
			pos++;
			return new Comparison(column, operator, Token.NULL);
		}
		if (op.isKeyword("IN")) {
			ExpressionList list = new ExpressionList();
			expect("(");
			do
				list.add(value());
			while (accept(","));
			expect(")");
			return new Comparison(column, "IN", list);
		}
		if (op.type != ValueType.Operator || op.quoted) {
			pos--;
			throw error(pos < tokens.size() ? "Expected an operator at '" + op.text + "'." : "Expected an operator at the end.");
		}
		return new Comparison(column, op.text.toUpperCase(), value());
	}
}
