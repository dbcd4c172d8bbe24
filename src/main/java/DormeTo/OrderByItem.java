/*
 * Pairs a column text with a SortOrder; both fields are public and mutable.
 */
package DormeTo;

/** One ORDER BY entry: the column as written and its direction. */
public class OrderByItem {
	public String column;
	public SortOrder direction;

	public OrderByItem(String column, SortOrder direction) {
		this.column = column;
		this.direction = direction;
	}
}
