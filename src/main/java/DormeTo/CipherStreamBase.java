/*
 * Passes its five settings unchanged to HookedBlockCipherBase and adds no behavior of its own.
 */
package DormeTo;

abstract class CipherStreamBase extends HookedBlockCipherBase {
	protected CipherStreamBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}
}
