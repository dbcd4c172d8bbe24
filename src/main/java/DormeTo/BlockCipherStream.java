package DormeTo;

/**
 * Stream wrapper for a block cipher with a 128-bit key and configurable rounds. 
 */
class BlockCipherStream extends HookedBlockCipherBase
{
	private int[] key = new int[4];
	private int rounds = 32;
	private int variant = 0;
	
	BlockCipherStream(byte[] pKey, byte[] pIV, int pMode, int pPadding, int pRounds, int pVariant)
	{
		super(pIV, 8, 8, pMode, pPadding);

		// The key is expanded into four ints, which makes 128 bits.
		XteaCore.expandKey(pKey, key);
		
		// Rounds and variant are passed unchanged to every block operation.
		rounds = pRounds;
		variant = pVariant;
		
		blockCipher = true;
		usesIv = true;
	}
	
	@Override
	protected void transform() throws Exception 
	{
		// modes 4 and 3 decrypt, all others encrypt
		if (mode == 4 ||
			mode == 3)
			XteaCore.decryptBlock(block, key, rounds, variant);
		else
			XteaCore.encryptBlock(block, key, rounds, variant);
	}
}
