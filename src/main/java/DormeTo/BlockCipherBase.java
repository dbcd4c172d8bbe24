/*
 * Fills the engine's block hook, applyKeySchedule, by delegating to processBlock, which subclasses
 * implement on the engine's outputBuffer.
 */
package DormeTo;

/** The mode engine with processBlock as its block hook. */
abstract class BlockCipherBase extends BlockCipherModeBase {
	protected BlockCipherBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}

	protected abstract void processBlock() throws Exception;

	@Override
	protected void applyKeySchedule() throws Exception {
		processBlock();
	}
}
