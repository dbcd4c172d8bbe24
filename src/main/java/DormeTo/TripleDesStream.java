/*
 * Wraps a three-key DES-based cipher as an 8-byte block stream. The constructor expands key
 * schedules from consecutive 8-byte slices of the key. transform then applies those schedules to
 * each block, encrypting or decrypting according to mode.
 */
package DormeTo;

/**
 * Stream wrapper for a block cipher utilizing keyed block transformation algorithm.  
 */
class TripleDesStream extends CipherStreamBase
{
	// Round keys
	private int[] roundKeyA = new int[32],
                      roundKeyB = new int[32],
                      roundKeyC = new int[32];

	TripleDesStream(byte[] pKey, byte[] pIV, int pMode, int pPadding) 
    {
		super(pIV, 8, 8, pMode, pPadding);

	    DesCore.expandKey(pKey, 0, roundKeyA);
	    DesCore.expandKey(pKey, 8, roundKeyB);

        // A 24-byte key yields a distinct third schedule. Any other length reuses the first
        // schedule, so a 16-byte key runs with schedules A, B, A.
        if (pKey.length == 24)
        {
            roundKeyC = new int[32];
	        DesCore.expandKey(pKey, 16, roundKeyC);                         
        }
        else
            roundKeyC = roundKeyA;
		
		blockCipher = true;
		usesIv = true;
	}
	
	@Override
	protected void transform() throws Exception 
	{
		// modes 4 and 3 decrypt, all others encrypt
		if (mode == 4 ||
            mode == 3)
			TripleKeyCipher.decryptBlock(block, roundKeyA, roundKeyB, roundKeyC);
		else
			TripleKeyCipher.encryptBlock(block, roundKeyA, roundKeyB, roundKeyC);
	}
}
