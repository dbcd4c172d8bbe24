/*
 * A plain mutable holder: columns and joins start empty, while table and where stay null until
 * set.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;

/** The table part of a statement: table, select list, WHERE condition and joined tables. */
public class SelectStatement {
	public String table;
	public ArrayList<ColumnExpression> columns = new ArrayList<ColumnExpression>();
	public Condition where;
	public List<String> joins = new ArrayList<String>();
}
