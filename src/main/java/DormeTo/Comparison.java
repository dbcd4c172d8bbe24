/*
 * Holds one comparison as three public parts; the constructor takes them in column, operator,
 * value order, and they stay open to change afterwards.
 */
package DormeTo;

/**
 * "column operator value". The operator is as written ("=", "<>", "LIKE", "IN", "IS", "IS NOT");
 * the value is a literal, a variable, Token.NULL, or an ExpressionList for IN.
 */
public class Comparison extends Condition {
	public String operator;
	public ColumnExpression column;
	public Token value;

	public Comparison(ColumnExpression column, String operator, Token value) {
		this.column = column;
		this.operator = operator;
		this.value = value;
	}
}
