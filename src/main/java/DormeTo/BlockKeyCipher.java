/*
 * Block cipher over 8-byte blocks that loads the key into a four-int array and passes each
 * buffered block, with the round count and mode, to BlockCore.cryptBlock.
 */
package DormeTo;

class BlockKeyCipher extends BlockCipherBase2 {
	
	private int[] key = new int[4];
	private int rounds = 32;
	private int mode = 0;
	
	BlockKeyCipher(byte[] k, byte[] iv, int cipherMode, int padding, int rounds, int mode) {
		super(iv, 8, 8, cipherMode, padding);
		BlockCore.loadKey(k, this.key);
		
		// The constructor arguments replace the field defaults of 32 rounds and mode 0.
		this.rounds = rounds;
		this.mode = mode;
		
		hasKey = true;
		hasIv = true;
	}

	@Override
	protected void processBlock() throws Exception {
		BlockCore.cryptBlock(buffer, key, rounds, mode);
	}
}
