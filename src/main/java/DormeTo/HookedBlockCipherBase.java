/*
 * applyKeySchedule always runs transform, then runCipher, then processBlock. Each hook does
 * nothing by default, so a subclass overrides only the steps it needs, and they run in that fixed
 * order.
 */
package DormeTo;

/** The mode engine; a cipher overrides whichever of the three block hooks it uses. */
abstract class HookedBlockCipherBase extends BlockCipherModeBase {
	protected HookedBlockCipherBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}

	protected void transform() throws Exception {
	}

	protected void runCipher() throws Exception {
	}

	protected void processBlock() throws Exception {
	}

	@Override
	protected void applyKeySchedule() throws Exception {
		transform();
		runCipher();
		processBlock();
	}
}
