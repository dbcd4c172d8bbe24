/*
 * Adds nothing to BlockCipherBase; it only passes its constructor arguments through.
 */
package DormeTo;

abstract class BlockCipherBase2 extends BlockCipherBase {
	protected BlockCipherBase2(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}
}
