/*
 * A Keccak digest with 256-bit output and a 136-byte rate, the parameters of SHA3-256. clone
 * builds a fresh instance and copies this one's state into it.
 */
package DormeTo;

public class Sha3Digest2
		extends KeccakBase {
	public Sha3Digest2() {
		outputBits = 256;
		rateBytes = 136;
		try {
			initialize();
		} catch (Exception exception) {
		}
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException {
		Sha3Digest2 copy = new Sha3Digest2();
		copyTo(copy);
		return copy;
	}

}
