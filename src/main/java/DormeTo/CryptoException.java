/*
 * An unchecked exception that carries only a message, so callers need no throws clause.
 */
package DormeTo;

public class CryptoException extends RuntimeException {
	public CryptoException(String message) {
		super(message);
	}
}
