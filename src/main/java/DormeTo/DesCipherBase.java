/*
 * Shared base for DES ciphers; it only forwards its arguments to BlockCipherModeBase.
 */
package DormeTo;

abstract class DesCipherBase extends BlockCipherModeBase {
	protected DesCipherBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}
}
