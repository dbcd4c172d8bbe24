package DormeTo;

/** Two objects and the kind of tuple they make. */
public class Tuple {
	public Object first;
	public Object second;
	public int kind;

	public Tuple(Object first, Object second, int kind) {
		this.first = first;
		this.second = second;
		this.kind = kind;
	}
}
