/*
 * Runs exactly one 16-byte doFinal over the start of the array and writes the result back over the
 * same bytes.
 */
package DormeTo;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/** AES encryption of one 16-byte block in place, done by the JDK Cipher that holds the key. */
class BlockEncryptor {
	static void encryptBlock(byte[] block, Cipher cipher, int rounds) {
		try {
			cipher.doFinal(block, 0, 16, block, 0);
		} catch (GeneralSecurityException e) {
			// The checked JDK error is rethrown as the unchecked CryptoException, keeping only its
			// message.
			throw new CryptoException(e.getMessage());
		}
	}
}
