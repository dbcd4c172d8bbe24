/*
 * Derives key bytes from a password by PBKDF2. Each output block hashes the salt plus a block
 * counter, then folds every further chained hash in by XOR.
 */
package DormeTo;

/** PBKDF2 (RFC 2898) over a keyed hash, HMAC-SHA1 unless another is given. */
class PasswordKeyDeriver {
	private final DigestBase mac;
	private final byte[] salt;
	private final int iterations;

	PasswordKeyDeriver(byte[] password, byte[] salt, int iterations) throws CryptoException2 {
		this(new HmacSha1(), password, salt, iterations);
	}

	PasswordKeyDeriver(DigestBase mac, byte[] password, byte[] salt, int iterations) throws CryptoException2 {
		this.mac = mac;
		this.salt = salt == null ? new byte[0] : salt;
		this.iterations = iterations;
		mac.setKey(password);
	}

	byte[] deriveBytes(int length) throws CryptoException2 {
		byte[] out = new byte[length];
		// Block numbers start at 1, as PBKDF2 requires.
		for (int block = 1, pos = 0; pos < length; block++) {
			byte[] u = new byte[salt.length + 4];
			System.arraycopy(salt, 0, u, 0, salt.length);
			// Appends the block number big-endian, so block 1 puts 00 00 00 01 after the salt.
			for (int i = 0; i < 4; i++)
				u[salt.length + i] = (byte) (block >>> (24 - 8 * i));
			u = mac.computeHash(u);
			byte[] t = u.clone();
			for (int n = 1; n < iterations; n++) {
				u = mac.computeHash(u);
				for (int i = 0; i < t.length; i++)
					t[i] ^= u[i];
			}
			// The last block is cut short: 50 bytes from a 20-byte hash take blocks of 20, 20 and
			// 10.
			int count = Math.min(t.length, length - pos);
			System.arraycopy(t, 0, out, pos, count);
			pos += count;
		}
		return out;
	}
}
