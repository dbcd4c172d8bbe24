/*
 * A CryptoException subtype with no extra state, so catching CryptoException also catches it.
 */
package DormeTo;

public class CryptoException2 extends CryptoException {
	public CryptoException2(String message) {
		super(message);
	}
}
