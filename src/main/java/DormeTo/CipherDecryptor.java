/*
 * Sets up exactly as CipherEncryptor does, then sets decrypting, so applyKeySchedule uses
 * Xtea.decryptBlock.
 */
package DormeTo;

class CipherDecryptor extends CipherEncryptor {
	CipherDecryptor(byte[] key, byte[] iv, int mode, int padding) {
		super(key, iv, mode, padding);
		decrypting = true;
	}
}
