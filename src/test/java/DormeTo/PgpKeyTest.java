package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PgpKeyTest {
	@TempDir
	Path dir;

	private static PgpKeyEntry create(KeyRing ring, String userId, String passphrase) {
		return ring.createKey(userId, passphrase, 2048, 2048, 0x0F, "SHA256", "AES256", "RSA", 0);
	}

	@Test
	void createSaveLoadListExportImport() {
		KeyRing ring = new KeyRing();
		PgpKeyEntry made = create(ring, "Alice <alice@example.org>", "secret");
		ring.saveKeyring(dir.toString(), "pubring.gpg", "secring.gpg");
		assertTrue(new File(dir.toFile(), "secring.gpg").length() > 0);

		PgpKey loaded = new PgpKey(dir.toString());
		assertEquals("Alice <alice@example.org>", loaded.getPrimaryUserIdString());
		assertTrue(loaded.hasSecretKey() && loaded.hasPublicKey());
		assertEquals(made.getKeyIdHex(), loaded.getKeyIdHex());
		assertEquals(2048, loaded.getKeyStrength());
		String listing = loaded.toString();
		assertTrue(listing.startsWith("[KeyId: " + made.getKeyIdText() + "]"), listing);
		assertTrue(listing.contains("sec  RSA 2048") && listing.contains("ssb  RSA 2048")
				&& listing.contains("uid  Alice <alice@example.org>"), listing);

		String pub = loaded.getArmoredPublicKey();
		assertTrue(pub.startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"), pub);
		KeyRing other = new KeyRing();
		other.importKeyData(pub.getBytes(StandardCharsets.US_ASCII), pub.length(), new TextBuffer("*"), true);
		assertEquals(1, other.getKeys().size());
		PgpKeyEntry imported = (PgpKeyEntry) other.getKeys().get(0);
		assertFalse(imported.hasSecretKey());
		assertEquals(made.getFingerprintHex(), imported.getFingerprintHex());
		// The secret key joins the entry of the same key.
		String sec = loaded.getArmoredSecretKey();
		assertTrue(sec.startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"), sec);
		other.importKeyData(sec.getBytes(StandardCharsets.US_ASCII), sec.length(), new TextBuffer(""), false);
		assertEquals(1, other.getKeys().size());
		assertTrue(imported.hasSecretKey() && imported.checkPassphrase("secret"));
	}

	@Test
	void editUserIdAndPassphrase() {
		PgpKeyEntry key = create(new KeyRing(), "Alice <alice@example.org>", "secret");
		key.addUserId("Bob <bob@example.org>", (byte) 0x13);
		// A new user id with its self-signature, on both halves, surviving a binary round trip.
		PgpKey copy = new PgpKey(key.getKeyBytes());
		assertTrue(copy.containsUserId("bob@example.org"));
		List<String> seen = new ArrayList<>();
		copy.setMonitor(new KeyMonitor() {
			@Override
			public void reportUserId(String userId, String keyType, String algorithm, int bits,
					int keyId, String keyIdHex, String created, String expires, int status) {
				seen.add(userId + "/" + keyType + "/" + algorithm + "/" + expires + "/" + status);
			}
		});
		copy.notifyUserIds();
		assertEquals("[Alice <alice@example.org>/sec/RSA/Never/2, Bob <bob@example.org>/sec/RSA/Never/2]",
				seen.toString());

		key.changePassphrase("newpass");
		assertTrue(key.checkPassphrase("newpass"));
		assertFalse(key.checkPassphrase("secret"));
		// The stored passphrase is still the old one until it is set.
		PgpException e = assertThrows(PgpException.class, () -> key.addUserId("Carol <c@example.org>", (byte) 0x13));
		assertEquals(118, e.getCode());
		assertEquals("Bad passphrase.", e.getMessage());
		key.setPassphraseCallback((identity, keyId, pass) -> pass[0] = "newpass");
		key.addUserId("Carol <c@example.org>", (byte) 0x13);
		assertTrue(key.containsUserId("Carol"));
	}

	@Test
	void signKeySetExpirationAndCheckSignatures() {
		KeyRing ring = new KeyRing();
		PgpKeyEntry alice = create(ring, "Alice <alice@example.org>", "a-pw");
		PgpKeyEntry bob = create(ring, "Bob <bob@example.org>", "b-pw");
		alice.signKey("Alice <alice@example.org>", bob, (byte) 0x10);
		alice.setExpiration(86400);
		ring.saveKeyring(dir.toString(), "pubring.gpg", "secring.gpg");

		PgpKey key = new PgpKey(dir.toString(), "alice@example.org");
		assertFalse(key.getPublicKeyInfo().contains("Never"), key.getPublicKeyInfo());
		List<String> seen = new ArrayList<>();
		KeyMonitor monitor = new KeyMonitor() {
			@Override
			public void reportSignature(String userId, String signerKeyId, String signerUserId,
					String algorithm, String hashAlgorithm, String date, int sigType, int status) {
				seen.add(userId + "/" + signerUserId + "/" + sigType + "/" + status);
			}
		};
		key.setMonitor(monitor);
		key.notifyKeyStatus();
		String a = "Alice <alice@example.org>";
		assertEquals(3, seen.size(), seen.toString());
		// The subkey binding, then the user id's certifications by Bob and by Alice herself.
		assertEquals(a + "/" + a + "/24/2", seen.get(0));
		assertTrue(seen.contains(a + "/Bob <bob@example.org>/16/2") && seen.contains(a + "/" + a + "/19/2"),
				seen.toString());

		// A certification that only the public block carries outlives a new expiration.
		String sec = bob.getArmoredSecretKey();
		bob.signKey("", alice, (byte) 0x10);
		String pub = bob.getArmoredPublicKey();
		KeyRing other = new KeyRing();
		other.importKeyData(sec.getBytes(StandardCharsets.US_ASCII), sec.length(), new TextBuffer("*"), true);
		other.importKeyData(pub.getBytes(StandardCharsets.US_ASCII), pub.length(), new TextBuffer("*"), true);
		PgpKeyEntry copy = other.findKey("bob@example.org");
		copy.setPassphrase("b-pw");
		copy.setExpiration(86400);
		assertFalse(copy.getPublicKeyInfo().contains("Never"), copy.getPublicKeyInfo());
		seen.clear();
		copy.setMonitor(monitor);
		copy.notifyKeyStatus();
		assertTrue(seen.size() == 3 && seen.contains("Bob <bob@example.org>//16/3"), seen.toString());
	}

	@Test
	void createKeyChecks() {
		KeyRing ring = new KeyRing();
		assertEquals(122, assertThrows(PgpException.class, () -> create(ring, "Alice", "")).getCode());
		assertEquals(126, assertThrows(PgpException.class,
				() -> ring.createKey("Alice", "pw", 2048, 0, 0x03, "SHA999", "AES256", "RSA", 0)).getCode());
		assertEquals(124, assertThrows(PgpException.class,
				() -> ring.createKey("Alice", "pw", 1024, 2048, 0x03, "SHA256", "AES256", "ELGAMAL", 0)).getCode());
		assertEquals(0, ring.getKeys().size());
	}

	@Test
	void dsaKeyWithElGamalSubkey() {
		String listing = new KeyRing().createKey("Dave", "pw", 2048, 2048, 0x0F, "SHA256", "AES256", "DSA", 0).toString();
		assertTrue(listing.contains("sec  DSA 2048") && listing.contains("ssb  ElGamal 2048"), listing);
	}

	private String gpg(Path home, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add("gpg");
		cmd.add("--batch");
		cmd.add("--pinentry-mode");
		cmd.add("loopback");
		cmd.add("--passphrase");
		cmd.add("pw");
		for (String a : args)
			cmd.add(a);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().put("GNUPGHOME", home.toString());
		pb.redirectError(ProcessBuilder.Redirect.appendTo(dir.resolve("gpg.log").toFile()));
		Process p = pb.start();
		byte[] out = readAll(p);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0, "gpg " + cmd);
		return new String(out, StandardCharsets.US_ASCII);
	}

	private static byte[] readAll(Process p) throws IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = p.getInputStream().read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	@Test
	void keyringMadeByGpgLoads() throws Exception {
		Path home = Files.createDirectory(dir.resolve("gnupg"));
		// With a pubring.gpg present, gpg keeps its public keys in that keyring file.
		Files.createFile(home.resolve("pubring.gpg"));
		try {
			gpg(home, "--quick-gen-key", "Carol <carol@example.org>", "rsa2048", "default", "never");
			KeyRing ring = new KeyRing();
			ring.loadKeyring(home.toString(), "pubring.gpg", "secring.gpg");
			assertEquals(1, ring.getKeys().size());
			PgpKeyEntry carol = ring.findKey("carol@example.org");
			assertFalse(carol.hasSecretKey());
			assertEquals("Carol <carol@example.org>", carol.getKeyIdentity());
			String fp = carol.getFingerprintHex();

			String sec = gpg(home, "--armor", "--export-secret-keys", fp);
			ring.importKeyData(sec.getBytes(StandardCharsets.US_ASCII), sec.length(), new TextBuffer("*"), true);
			assertEquals(1, ring.getKeys().size());
			carol.setPassphrase("pw");
			assertTrue(carol.checkPassphrase("pw"));

			// gpg's revocation certificate (its armor lines start with ':') revokes the key.
			String rev = new String(Files.readAllBytes(home.resolve("openpgp-revocs.d/" + fp + ".rev")),
					StandardCharsets.US_ASCII).replace(":-----", "-----");
			assertFalse(carol.isRevoked());
			ring.importKeyData(rev.getBytes(StandardCharsets.US_ASCII), rev.length(), new TextBuffer("*"), true);
			assertTrue(carol.isRevoked());
		} finally {
			ProcessBuilder kill = new ProcessBuilder("gpgconf", "--kill", "gpg-agent");
			kill.environment().put("GNUPGHOME", home.toString());
			kill.start().waitFor();
		}
	}
}
