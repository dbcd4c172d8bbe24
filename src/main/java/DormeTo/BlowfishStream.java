package DormeTo;

/**
 * Wrapper for block based implementation of Blowfish cipher.  
 */
class BlowfishStream extends CipherStreamBase
{
	// Round keys
	private int[] p = new int[18];
	/**
	 * 18 P entries and four 256-entry S-boxes.
	 */
	private int[] s0 = new int[256], s1 = new int[256], s2 = new int[256], s3 = new int[256];

	BlowfishStream(byte[] pKey, byte[] pIV, int pMode, int pPadding) 
	{
		super(pIV, 8, 8, pMode, pPadding);

		// The key is expanded once per instance, and every block reuses the same tables.
		BlowfishCore.expandKey(pKey, p, s0, s1, s2, s3);		
		
		blockCipher = true;
		usesIv = true;
	}
	
	@Override
	protected void transform() throws Exception 
	{
		// modes 4 and 3 decrypt, all others encrypt
		if (mode == 4 ||
			mode == 3)
			BlowfishCore.decryptBlock(block, p, s0, s1, s2, s3);
		else 
			BlowfishCore.encryptBlock(block, p, s0, s1, s2, s3);
	}
}
