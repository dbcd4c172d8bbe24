package DormeTo;

class IdeaCipher extends BlockCipherBase
{

    IdeaCipher(byte key[], byte iv[], int mode, int padding)
    {
    	super(iv, 8, 8, mode, padding);

    	// Modes 3 and 4 expand the key with expandDecryptKey; every other mode uses expandKey.
    	if(mode == 4 || mode == 3){
    		IdeaEngine.expandDecryptKey(key, subkeys);
    	}else{
    		IdeaEngine.expandKey(key, subkeys);
    	}

    	keyInitialized = true;
    	ivInitialized = true;
    }

    @Override
    protected void processBlock()
        throws Exception
    {
        IdeaEngine.cipherBlock(block, subkeys);
    }

    /**
     * Allocated after the super constructor returns and before the key expansion in the
     * constructor body.
     */
    private short subkeys[] = new short[52];
}
