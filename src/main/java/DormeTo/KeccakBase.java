/*
 * Copies outputBits into digestBits whenever initialize runs, which also clears the state, so a
 * new output size takes effect only then.
 */
package DormeTo;

/** KeccakDigestBase under the names outputBits, initialize and copyTo. */
abstract class KeccakBase extends KeccakDigestBase {
	protected int outputBits = 256;

	@Override
	public void initialize() {
		digestBits = outputBits;
		reset();
	}

	public void copyTo(KeccakBase other) {
		copyStateTo(other);
		other.outputBits = outputBits;
	}
}
