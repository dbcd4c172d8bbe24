/*
 * Block cipher over 8-byte blocks whose key is expanded once into round keys at construction and
 * reused for every block.
 */
package DormeTo;

class KeyScheduledCipher extends BlockCipherBase {
	
	private int roundKeys[];
	
	KeyScheduledCipher(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		
		roundKeys = CipherCore.expandKey(key);
		
		hasKey = true;
		hasIv = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Cipher modes 3 and 4 decrypt. Every other mode value encrypts.
		if (cipherMode == 4 || cipherMode == 3) {
			CipherCore.decryptBlock(buffer, roundKeys);
		} else {
			CipherCore.encryptBlock(buffer, roundKeys);
		}		
	}
}
