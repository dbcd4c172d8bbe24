/*
 * Runs exactly one block in place through a JDK Cipher requested as "<algorithm>/ECB/NoPadding".
 * It also stores a key in an int array, with the length in slot 0 and then one unsigned byte per
 * slot, so unpack rebuilds what pack wrote.
 */
package DormeTo;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One block in place through a JDK cipher in ECB. The cores built on it keep the key (its length,
 * then one byte per int) in the arrays their callers hand them as key schedules.
 */
class JdkBlock {
	static void pack(byte[] key, int offset, int length, int[] into) {
		into[0] = length;
		for (int i = 0; i < length; i++)
			into[1 + i] = key[offset + i] & 0xff;
	}

	static byte[] unpack(int[] packed) {
		byte[] key = new byte[packed[0]];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) packed[1 + i];
		return key;
	}

	static void crypt(String algorithm, byte[] key, boolean decrypt, byte[] block) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
			// Only the first getBlockSize bytes are processed, so block must hold at least that
			// many, and the result overwrites the input.
			cipher.doFinal(block, 0, cipher.getBlockSize(), block, 0);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage());
		}
	}
}
