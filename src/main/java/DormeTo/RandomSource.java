/*
 * Fills a new array of the requested length from one SecureRandom that all callers share.
 */
package DormeTo;

import java.security.SecureRandom;

class RandomSource {
	private static final SecureRandom RANDOM = new SecureRandom();

	static byte[] nextBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
