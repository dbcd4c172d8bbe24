/*
 * Checks the hand-written crypto classes against the JDK's own implementations and against known
 * SHA3-256 results. The AES-GCM engine (GcmCore over a GcmState), HMAC-SHA1, SHA-256, two SHA-3
 * digests and a PBKDF2-style key derivation each have to give byte-for-byte the JDK's output for
 * inputs made by bytes(). gcm() drives GcmCore through its whole call sequence, so it also shows
 * the order that engine expects.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HashCryptoTest {
	/**
	 * Gives each length and seed the same pattern every run, with i * 31 + seed cut to a byte;
	 * seed 3 gives 3, 34, 65, and so on.
	 */
	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	static String hex(byte[] b) {
		// BigInteger(1, b) reads the bytes as unsigned. The width of two hex digits per byte keeps
		// leading zero bytes, which plain toString(16) would drop.
		return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
	}

	/** Runs GcmCore one way; returns the data and the 16-byte tag. */
	static byte[][] gcm(byte[] key, byte[] iv, byte[] aad, byte[] data, boolean encrypt) throws Exception {
		// Builds the state by hand. AES in ECB mode with no padding is the raw block function, and
		// 10 rounds fits the 16-byte key the test uses. The calls then run in a fixed order:
		// initState, absorbIv, absorbAad, crypt, finish.
		GcmState s = new GcmState();
		s.cipher = Cipher.getInstance("AES/ECB/NoPadding");
		s.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		s.rounds = 10;
		GcmCore.initState(s);
		GcmCore.absorbIv(s, iv);
		GcmCore.absorbAad(s, aad);
		byte[] other = new byte[data.length];
		// crypt takes the plaintext buffer first and the ciphertext buffer second in both
		// directions, and the flag says which one it fills. That is why decrypting passes other
		// first.
		if (encrypt)
			GcmCore.crypt(s, data, other, true);
		else
			GcmCore.crypt(s, other, data, false);
		byte[] tag = new byte[16];
		GcmCore.finish(s, tag);
		return new byte[][] {other, tag};
	}

	@Test
	void gcmAgreesWithJdkBothWaysAndChangedTagFails() throws Exception {
		byte[] key = bytes(16, 1), aad = bytes(21, 2), plain = bytes(37, 3);
		// A 12-byte IV is used directly as GCM's counter block, while any other length, such as
		// 20, is first hashed with GHASH; the loop covers both paths.
		for (int ivLength : new int[] {12, 20}) {
			byte[] iv = bytes(ivLength, 4);
			Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			jdk.updateAAD(aad);
			byte[] sealed = jdk.doFinal(plain);
			byte[][] enc = gcm(key, iv, aad, plain, true);
			// The JDK's doFinal returns the ciphertext with the 16-byte tag appended, so the two
			// parts are joined before comparing.
			assertArrayEquals(sealed, concat(enc[0], enc[1]));
			byte[][] dec = gcm(key, iv, aad, enc[0], false);
			assertArrayEquals(plain, dec[0]);
			assertTrue(MessageDigest.isEqual(enc[1], dec[1]));
			byte[] changed = enc[1].clone();
			changed[3] ^= 1;
			// Flipping one bit of the tag must break the match, so the comparison really checks
			// every byte.
			assertFalse(MessageDigest.isEqual(changed, dec[1]));
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	void hmacSha1AgreesWithJdkMacForShortAndLongKeys() throws Exception {
		// The HMAC comes from HmacBase by name and is used through DigestBase's key and hash
		// methods. HmacSha1 is also what getDefault returns.
		DigestBase hmac = (DigestBase) HmacBase.getInstance("HMACSHA1");
		assertEquals(HmacSha1.class, HmacBase.getDefault().getClass());
		byte[] data = bytes(150, 5);
		// The 100-byte key is longer than SHA-1's 64-byte block, so HMAC hashes it down first. The
		// 20-byte key is used as it is.
		for (byte[] key : new byte[][] {bytes(20, 6), bytes(100, 7)}) {
			hmac.setKey(key);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			// An empty stream must give the same MAC as the JDK's doFinal over no data.
			assertArrayEquals(mac.doFinal(), hmac.digestStream(new java.io.ByteArrayInputStream(new byte[0])));
			byte[] expected = mac.doFinal(data);
			assertArrayEquals(expected, hmac.computeHash(data));
			// Hashing the same data twice must give the same result, so computeHash starts each
			// hash with fresh state under the same key.
			assertArrayEquals(expected, hmac.computeHash(data));
		}
	}

	@Test
	void hashAlgorithmSha256AgreesWithMessageDigest() throws Exception {
		byte[] data = bytes(1000, 8);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), HashAlgorithm.create("SHA-256").digest(data));
		assertEquals(32, HashAlgorithm.create("SHA-256").getDigestLength());
		// HashAlgorithm.create accepts "SHA-256" but throws CryptoException for "sha1".
		assertThrows(CryptoException.class, () -> HashAlgorithm.create("sha1"));
	}

	@Test
	void sha3DigestsGivePublishedVectors() throws Exception {
		// Both SHA-3 classes must agree on an empty input and on 200 bytes of 0xa3. The 200 bytes
		// are more than SHA3-256's 136-byte block, so absorbing spans two blocks.
		for (Digest2 d : new Digest2[] {new Sha3Digest(), new Sha3Digest2()}) {
			assertEquals("a7ffc6f8bf1ed76651c14756a061d662f580ff4de43b49fa82d80a4b80f8434a", hex(d.computeHash(new byte[0])));
			byte[] a3 = new byte[200];
			Arrays.fill(a3, (byte) 0xa3);
			assertEquals("79f38adec5c20307a98ef76e8324afbfd46cfd81b22e3973c65fa1bd9de31787", hex(d.computeHash(a3)));
		}
	}

	@Test
	void keyDerivationAgreesWithJdkPbkdf2() throws Exception {
		byte[] salt = bytes(16, 9);
		KeyDerivation kd = new KeyDerivation();
		// The expected bytes are PBKDF2-HMAC-SHA1 output with 1000 iterations, 34 bytes long. The
		// encryption key, MAC key and IV laid end to end must equal them.
		kd.deriveKeys("secret pw".getBytes("ASCII"), salt, new AlgorithmRef(16, 16));
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
			.generateSecret(new PBEKeySpec("secret pw".toCharArray(), salt, 1000, 34 * 8)).getEncoded();
		assertArrayEquals(expected, concat(concat(kd.getEncKey(), kd.getMacKey()), kd.getIv()));
	}
}
