/*
 * Configures the Keccak base for a 256-bit digest with a 136-byte rate.
 */
package DormeTo;

/**
 * Keccak digest with a 256-bit output.
 */
public class Sha3Digest extends KeccakDigestBase {

	public Sha3Digest(){
		digestBits = 256;
		rateBytes = 1088 / 8;
		try { init(); } catch (Exception e) { }
	}


	/**
	 * Clones by building a fresh digest and copying the current state into it.
	 */
	public Object clone() throws CloneNotSupportedException {
		Sha3Digest d = new Sha3Digest();
		copyStateTo(d);

		return d;
	}

}
