/*
 * An immutable triple of sizes in bits. The constructor does not check that min is at most max or
 * that step fits the span.
 */
package DormeTo;

/** Legal sizes from min to max in steps of step (bits). */
public class KeySizeRange {
	private final int min;
	private final int max;
	private final int step;

	public KeySizeRange(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getStep() {
		return step;
	}
}
