/*
 * Runs every BlockCipherMode class through known-answer vectors and round trips. The check method
 * builds ciphers through a Make lambda using mode numbers 1 to 4, compares the ECB vector in both
 * directions, then requires CBC's first block to equal ECB of the data XOR the iv before
 * decrypting back. Further cases cover CipherConfig's CFB and CTR on a length that is not a block
 * multiple, mode 5's held-back output, and the RC4 keystream reached through both EncryptedStream
 * and XorCipher.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CipherTest {
	/**
	 * Make lets one check routine build every cipher class with its own extra constructor
	 * arguments; only the key, iv and mode number are shared.
	 */
	interface Make {
		BlockCipherMode make(byte[] key, byte[] iv, int mode);
	}

	static byte[] hex(String s) {
		// The leading "10" keeps leading zero bytes that BigInteger would drop and stops a sign
		// byte being added. For example, "0001" becomes 0x100001, then [0x10, 0x00, 0x01], and
		// dropping index 0 leaves [0x00, 0x01].
		byte[] b = new java.math.BigInteger("10" + s, 16).toByteArray();
		return Arrays.copyOfRange(b, 1, b.length);
	}

	static String hex(byte[] b) {
		return HashCryptoTest.hex(b);
	}

	static byte[] run(BlockCipherMode c, byte[] in) throws Exception {
		byte[] out = new byte[in.length];
		// processBytes must report every input byte as written, which holds for modes 1 to 4 when
		// the input is a whole number of blocks.
		assertEquals(in.length, c.processBytes(in, 0, in.length, out, 0));
		return out;
	}

	/** Vector in ECB (mode 1, undone by mode 3), then a CBC round trip (mode 2, undone by mode 4). */
	static void check(Make m, String key, String plain, String cipher) throws Exception {
		// The block size is read from a throwaway instance built with a null iv, and the iv is
		// made exactly one block long.
		byte[] k = hex(key), iv = HashCryptoTest.bytes(m.make(k, null, 1).blockSize, 1);
		if (cipher != null) {
			assertEquals(cipher, hex(run(m.make(k, iv, 1), hex(plain))));
			assertEquals(plain, hex(run(m.make(k, iv, 3), hex(cipher))));
		}
		// The round-trip data is four blocks long, so CBC chaining runs across several blocks.
		byte[] data = HashCryptoTest.bytes(iv.length * 4, 2), enc = run(m.make(k, iv, 2), data);
		// Only the first 16 hex characters (8 bytes) are compared, which lie in the first block
		// for every block size used here.
		assertEquals(hex(enc).substring(0, 16), hex(run(m.make(k, iv, 1), xor(data, iv))).substring(0, 16));
		assertArrayEquals(data, run(m.make(k, iv, 4), enc));
	}

	static byte[] xor(byte[] data, byte[] iv) {
		// copyOf cuts the data to one iv-length block, so only that first block is XORed with the
		// iv.
		byte[] r = Arrays.copyOf(data, iv.length);
		for (int i = 0; i < iv.length; i++)
			r[i] ^= iv[i];
		return r;
	}

	@Test
	void blockCiphersGiveTheirVectorsAndRoundTripInEcbAndCbc() throws Exception {
		String z16 = "00000000000000000000000000000000", z8 = "0000000000000000";
		// The Xtea and Aes lambdas replace a null iv with zeros of their block length; the other
		// lambdas pass null through unchanged.
		check((k, iv, m) -> new XteaCipher(k, iv == null ? new byte[8] : iv, m, 1), z16, z8, "dee9d4d8f7131ed9");
		check((k, iv, m) -> new BlockCipherStream(k, iv, m, 1, 32, 1), z16, z8, "41ea3a0a94baa940");
		check((k, iv, m) -> new BlockKeyCipher(k, iv, m, 1, 32, m), z16, z8, "41ea3a0a94baa940");
		check((k, iv, m) -> new BlowfishStream(k, iv, m, 1), z8, z8, "4ef997456198dd78");
		check((k, iv, m) -> new IdeaCipher(k, iv, m, 1), "00010002000300040005000600070008", "0000000100020003", "11fbed2b01986de5");
		check((k, iv, m) -> new TripleDesStream(k, iv, m, 1), "0123456789abcdef23456789abcdef01456789abcdef0123",
			"54686520717566636b2062726f776e20666f78206a756d70", "a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900");
		check((k, iv, m) -> new AesCipher(k, iv == null ? new byte[16] : iv, m, 1), "000102030405060708090a0b0c0d0e0f",
			"00112233445566778899aabbccddeeff", "69c4e0d86a7b0430d8cdb78070b4c55a");
		// With no plaintext or ciphertext vector, this cipher gets only the CBC round trip and the
		// first-block check.
		check((k, iv, m) -> new KeyScheduledCipher(k, iv, m, 1), "0f1e2d3c4b5a69788796a5b4c3d2e1f0", null, null);
		check((k, iv, m) -> new KeyedBlockCipher(k, iv, m, 1), "0f1e2d3c4b5a69788796a5b4c3d2e1f0", z8, "33296b15cb116330");
		// check's modes map onto CipherConfig: 1 and 2 pass through as encryptors, while 3 and 4
		// become decryptors of modes 1 and 2. For example, m = 4 gives mode 2 with decrypt set.
		check((k, iv, m) -> config(m < 3 ? m : m - 2, k, iv, m > 2), "0f1e2d3c4b5a6978", null, null);
		assertEquals("85e813540f0ab405", hex(run(new DesCipher(hex("133457799bbcdff1"), new byte[8], 1, 1), hex("0123456789abcdef"))));
		// Mode 5 holds two blocks back and keeps a trailing partial block: 20 and 20 bytes give 8 and 16.
		BlockCipherMode buffered = new XteaCipher(new byte[16], new byte[8], 5, 1);
		byte[] data = HashCryptoTest.bytes(40, 6), out = new byte[40];
		int n = buffered.processBytes(data, 0, 20, out, 0);
		assertEquals(24, n + buffered.processBytes(data, 20, 20, out, n));
		// The 24 bytes written must equal plain ECB of the first three blocks, so mode 5 only
		// delays output and does not change it.
		assertArrayEquals(run(new XteaCipher(new byte[16], new byte[8], 1, 1), Arrays.copyOf(data, 24)), Arrays.copyOf(out, 24));
	}

	static BlockCipherMode config(int mode, byte[] key, byte[] iv, boolean decrypt) {
		CipherConfig c = new CipherConfig();
		c.mode = mode;
		// The cast requires CipherConfig's factories to return a BlockCipherMode.
		return (BlockCipherMode) (decrypt ? c.createDecryptor(key, iv) : c.createEncryptor(key, iv));
	}

	/** CipherConfig's modes 3 (CFB) and 4 (CTR): the first block is the data XOR the forward block of the iv. */
	@Test
	void cipherConfigRunsCfbAndCtrBothWaysOnAnyLength() throws Exception {
		byte[] k = HashCryptoTest.bytes(16, 3), iv = HashCryptoTest.bytes(8, 4), data = HashCryptoTest.bytes(21, 5);
		// The xor helper keeps only 8 bytes, so the expected result is the data's first block XOR
		// the ECB encryption of the iv.
		byte[] first = xor(data, run(config(1, k, null, false), iv));
		for (int mode : new int[] {3, 4}) {
			BlockCipherMode enc = config(mode, k, iv, false);
			byte[] sealed = new byte[data.length];
			// Stream modes return partial blocks at once: 5 bytes in give 5 bytes out, and the
			// next 16 cross the 8-byte boundary to reach 21 in total.
			assertEquals(5, enc.processBytes(data, 0, 5, sealed, 0));
			assertEquals(16, enc.processBytes(data, 5, 16, sealed, 5));
			assertArrayEquals(first, Arrays.copyOf(sealed, 8));
			// A fresh decryptor with the same key and iv must restore all 21 bytes.
			assertArrayEquals(data, run(config(mode, k, iv, true), sealed), "mode " + mode);
		}
	}

	@Test
	void encryptedStreamAndXorCipherGiveRc4Vector() throws Exception {
		byte[] text = "Attack at dawn".getBytes("ASCII"), key = "Secret".getBytes("ASCII");
		assertEquals("45a01f645fc35b383552544b9bf5", hex(new EncryptedStream(key, text, 0, text.length).process()));
		Keystream ks = new Keystream();
		ks.setKey(key);
		byte[] data = text.clone();
		// xorWithStream overwrites its array in place, which is why it works on a clone and text
		// stays intact.
		XorCipher.xorWithStream(data, ks);
		assertEquals("45a01f645fc35b383552544b9bf5", hex(data));
		// RC4 keys may be shorter than the JDK's ARCFOUR takes (5 bytes).
		assertEquals("bbf316e8d940af0ad3", hex(new EncryptedStream("Key".getBytes("ASCII"), "Plaintext".getBytes("ASCII"), 0, 9).process()));
	}
}
