/*
 * Wraps a java.security.MessageDigest, looked up by name, behind Digest2's reset, update and
 * doFinal. digestBits is the digest's byte length times eight, so 32 bytes gives 256. An unknown
 * name throws CryptoException.
 */
package DormeTo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A hash done by the JDK's MessageDigest of the given name. */
class JdkDigest extends Digest2 {
	private final MessageDigest md;

	JdkDigest(String name) {
		try {
			md = MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("Hash algorithm " + name + " is not supported.");
		}
		digestBits = md.getDigestLength() * 8;
	}

	@Override
	public void reset() {
		md.reset();
	}

	@Override
	protected void update(byte[] buffer, int offset, int length) {
		md.update(buffer, offset, length);
	}

	@Override
	protected byte[] doFinal() {
		return md.digest();
	}
}
