/*
 * Holds what QueryParser produces: the statement kind, the table and WHERE condition in select,
 * the ORDER BY items, the LIMIT and OFFSET tokens, and the collected parameter names. OrderInfo is
 * an inner class so that resolveColumn can consult the enclosing query's select list.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement. kind is SELECT, INSERT, UPDATE, DELETE or EXEC; the select part holds the
 * table (or procedure), the columns and the WHERE condition of every kind. INSERT and UPDATE put
 * their column names and values in columnNames/values, EXEC its parameter names and values.
 * parameterNames lists the statement's variables in order of first appearance; a "?" is named "@"
 * and its position in that list (the third variable, if a "?", is "@3").
 */
public class Query {
	public String kind;
	public SelectStatement select = new SelectStatement();
	public OrderInfo orderInfo = new OrderInfo();
	public Token limit;
	public Token offset;
	public List<String> columnNames = new ArrayList<String>();
	public ExpressionList values = new ExpressionList();
	public List<String> parameterNames = new ArrayList<String>();

	public SelectStatement getSelect() {
		return select;
	}

	public class OrderInfo {
		public List<OrderByItem> items = new ArrayList<OrderByItem>();

		/**
		 * The table column an ORDER BY name stands for: a "table." prefix is dropped and a select
		 * list alias is replaced by its column; "" for a column of another table or a function.
		 */
		public String resolveColumn(String table, String name) {
			// Example: with table "orders", "orders.total" is looked up as "total" and
			// "other.total" gives "". A select entry whose localName matches gives its
			// externalName, or "" when it is a function, and a name that matches no entry comes
			// back unchanged.
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				if (!name.substring(0, dot).equalsIgnoreCase(table))
					return "";
				name = name.substring(dot + 1);
			}
			for (ColumnExpression c : select.columns)
				if (c.localName.equalsIgnoreCase(name))
					return c.function != null ? "" : c.externalName;
			return name;
		}
	}
}
