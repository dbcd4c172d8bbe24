/*
 * A CryptoException subtype that carries only the message it is given.
 */
package DormeTo;

public class InvalidKeySizeException extends CryptoException {
	public InvalidKeySizeException(String message) {
		super(message);
	}
}
