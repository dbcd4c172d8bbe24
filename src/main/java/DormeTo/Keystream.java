package DormeTo;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The RC4 keystream, made by the JDK's ARCFOUR; it runs on across generate calls. */
class Keystream {
	private Cipher rc4;

	public void setKey(byte[] key) {
		try {
			rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	public void generate(byte[] out) {
		try {
			rc4.update(new byte[out.length], 0, out.length, out, 0);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage());
		}
	}
}
