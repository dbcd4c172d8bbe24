package DormeTo;

abstract class GcmBase extends BlockCipherModeBase {
	protected GcmBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		super(iv, blockSize, keyBits, mode, padding);
	}
}
