/*
 * Wraps one Bouncy Castle key ring, or a lone revocation signature, for parsing, generation, text
 * export, property queries and signing. Parsed and generated blocks take one of three shapes: a
 * public ring only, a secret ring with pub derived from it, or a revocation with both rings null.
 * Every signature change rebuilds the public ring through setPublic, which also pushes the new
 * public keys into the secret ring so the two stay in step. Private keys come either per call from
 * a passphrase or once through unlock. A block made by extractPublicKey borrows its secret twin's
 * unlocked key through linked.
 */
package DormeTo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SignatureSubpacket;
import org.bouncycastle.bcpg.SignatureSubpacketTags;
import org.bouncycastle.bcpg.sig.RevocationKey;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ElGamalKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.ElGamalKeyGenerationParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

/**
 * One transferable OpenPGP key (RFC 4880 section 11): a public key ring, a secret key ring, or a
 * standalone key revocation certificate. The OpenPGP work is done by Bouncy Castle.
 */
class PgpKeyBlock {
	/**
	 * The public ring; when a secret ring is held it is that ring's certificate, and master()
	 * reads its first key.
	 */
	private PGPPublicKeyRing pub;
	/**
	 * Null for public-only blocks and revocation certificates.
	 */
	private PGPSecretKeyRing sec;
	/**
	 * Set only for a standalone key revocation; most getters then answer from it instead of the
	 * rings.
	 */
	private PGPSignature revocation;
	/**
	 * Another block whose unlocked private key unlocked() falls back on; set by extractPublicKey
	 * and linkWith.
	 */
	private PgpKeyBlock linked;
	/**
	 * Set by unlock and kept for later signing; null until then.
	 */
	private PGPPrivateKey privateKey;

	PgpKeyBlock() {
	}

	private PgpKeyBlock(PGPPublicKeyRing pub, PGPSecretKeyRing sec, PGPSignature revocation) {
		this.sec = sec;
		// A secret ring's certificate replaces any given public ring, so pub and sec describe the
		// same keys from the start.
		this.pub = sec != null ? sec.toCertificate() : pub;
		this.revocation = revocation;
	}

	private static PgpException fail(Exception e) {
		return new PgpException(e, 508, "OpenPGP error: " + PgpException.messageOf(e));
	}

	private PGPPublicKey master() {
		if (pub == null)
			throw new PgpException(508, "No key in the key block, should not happen!");
		// The first key of the ring is taken as the master key.
		return pub.getPublicKey();
	}

	private List<PGPPublicKey> keys() {
		List<PGPPublicKey> list = new ArrayList<PGPPublicKey>();
		// All keys in ring order, master first; empty when there is no public ring.
		if (pub != null)
			pub.getPublicKeys().forEachRemaining(list::add);
		return list;
	}

	private List<String> userIds() {
		List<String> list = new ArrayList<String>();
		// User ids are read from the master key only.
		if (pub != null)
			master().getUserIDs().forEachRemaining(list::add);
		return list;
	}

	private static <T> List<T> list(Iterator<T> it) {
		List<T> list = new ArrayList<T>();
		it.forEachRemaining(list::add);
		return list;
	}

	private static String hex16(long keyId) {
		// %016X pads to 16 upper-case digits, so key id 0xAB gives "00000000000000AB", and a
		// negative id prints as its unsigned 64-bit value.
		return String.format("%016X", keyId);
	}

	/** The public ring changes; a secret ring takes the changed public keys over. */
	private void setPublic(PGPPublicKeyRing ring) {
		pub = ring;
		// replacePublicKeys keeps the secret material and swaps in the updated public packets and
		// signatures.
		if (sec != null)
			sec = PGPSecretKeyRing.replacePublicKeys(sec, ring);
	}

	private void replaceMaster(PGPPublicKey key) {
		// insertPublicKey replaces the key that has the same key id, so the master is swapped
		// rather than added twice.
		setPublic(PGPPublicKeyRing.insertPublicKey(pub, key));
	}

	private byte[] encoded() {
		try {
			// A revocation is encoded alone; otherwise the secret ring wins over the public one,
			// so a secret block is written with its secret keys.
			return revocation != null ? revocation.getEncoded()
					: sec != null ? sec.getEncoded() : pub.getEncoded();
		} catch (IOException e) {
			throw fail(e);
		}
	}

	// ---- reading and writing

	static void parseAll(byte[] data, int len, Vector out, boolean verbose, ParseErrorList errors) {
		// Only the first len bytes of data are read.
		BcPGPObjectFactory f = new BcPGPObjectFactory(new ByteArrayInputStream(data, 0, len));
		while (true) {
			Object o;
			try {
				// A parse failure records one message and stops; blocks found before it stay in
				// out.
				o = f.nextObject();
			} catch (Exception e) {
				errors.add("Cannot parse key data: " + PgpException.messageOf(e));
				return;
			}
			if (o == null)
				return;
			// Each ring becomes one block; any object that is neither a ring nor a signature list
			// is dropped, and is noted only when verbose.
			if (o instanceof PGPPublicKeyRing)
				out.add(new PgpKeyBlock((PGPPublicKeyRing) o, null, null));
			else if (o instanceof PGPSecretKeyRing)
				out.add(new PgpKeyBlock(null, (PGPSecretKeyRing) o, null));
			else if (o instanceof PGPSignatureList) {
				// A list may hold several signatures; each key revocation becomes its own block
				// and any other type is reported.
				for (PGPSignature s : (PGPSignatureList) o) {
					if (s.getSignatureType() == PGPSignature.KEY_REVOCATION)
						out.add(new PgpKeyBlock(null, null, s));
					else
						errors.add("Signature of type " + s.getSignatureType() + " outside a key");
				}
			} else if (verbose)
				errors.add("Skipped " + o.getClass().getSimpleName());
		}
	}

	static void encode(PgpKeyBlock block, TextBuffer dest) {
		byte[] b = block.encoded();
		dest.appendBytes(b, b.length);
	}

	static void encodeAll(Vector blocks, TextBuffer dest) {
		for (Object b : blocks)
			encode((PgpKeyBlock) b, dest);
	}

	static void writeAll(Vector blocks, TextBuffer dest) {
		encodeAll(blocks, dest);
	}

	/** Keys (secret ones unless publicOnly), user ids and signatures, in ring order. */
	static void listPackets(PgpKeyBlock block, boolean publicOnly, Vector out) {
		if (block.revocation != null) {
			out.add(block.revocation);
			return;
		}
		// With a secret ring and publicOnly false the list holds PGPSecretKey objects, otherwise
		// PGPPublicKey ones; the loop takes the public key of either to reach its signatures.
		List<?> keys = block.sec != null && !publicOnly ? list(block.sec.getSecretKeys()) : block.keys();
		for (Object k : keys) {
			PGPPublicKey p = k instanceof PGPSecretKey ? ((PGPSecretKey) k).getPublicKey() : (PGPPublicKey) k;
			out.add(k);
			out.addAll(list(p.getKeySignatures()));
			// User ids and their certifications follow only the master key, after its direct-key
			// signatures.
			if (p.isMasterKey())
				for (String uid : list(p.getUserIDs())) {
					out.add(uid);
					out.addAll(list(p.getSignaturesForID(uid)));
				}
		}
	}

	/** A new secret key: RSA (with an RSA subkey unless legacy) or DSA with an ElGamal subkey. */
	static PgpKeyBlock generate(String userId, String passphrase, int keyUsage, byte hashId,
			byte symId, byte pkId, int keyBits, int subKeyBits, int expires, boolean legacy)
			throws CryptoException {
		try {
			Date now = new Date();
			SecureRandom random = new SecureRandom();
			// legacy, or a subKeyBits of zero or less, makes a ring with a single key.
			boolean withSub = !legacy && subKeyBits > 0;
			PGPKeyPair master;
			PGPKeyPair sub = null;
			if (pkId == PublicKeyAlgorithmTags.RSA_GENERAL) {
				master = rsa(keyBits, random, now);
				if (withSub)
					sub = rsa(subKeyBits, random, now);
			} else if (pkId == PublicKeyAlgorithmTags.DSA) {
				// DSA uses the library's predefined parameters for keyBits, so a size without them
				// fails here instead of generating parameters.
				DSAParameters p = CryptoServicesRegistrar.getSizedProperty(
						CryptoServicesRegistrar.Property.DSA_DEFAULT_PARAMS, keyBits);
				if (p == null)
					throw new CryptoException("No DSA parameters for " + keyBits + " bits.");
				DSAKeyPairGenerator g = new DSAKeyPairGenerator();
				g.init(new DSAKeyGenerationParameters(random, p));
				master = new BcPGPKeyPair(PublicKeyAlgorithmTags.DSA, g.generateKeyPair(), now);
				if (withSub) {
					DHParameters dh = CryptoServicesRegistrar.getSizedProperty(
							CryptoServicesRegistrar.Property.DH_DEFAULT_PARAMS, subKeyBits);
					if (dh == null)
						throw new CryptoException("No ElGamal parameters for " + subKeyBits + " bits.");
					ElGamalKeyPairGenerator eg = new ElGamalKeyPairGenerator();
					// ElGamal reuses the prime and generator of the library's default
					// Diffie-Hellman group of that size.
					eg.init(new ElGamalKeyGenerationParameters(random, new ElGamalParameters(dh.getP(), dh.getG())));
					sub = new BcPGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, eg.generateKeyPair(), now);
				}
			} else
				throw new CryptoException(PgpUtil.formatAlgorithm(pkId) + " keys cannot sign.");
			PGPSignatureSubpacketGenerator h = new PGPSignatureSubpacketGenerator();
			// Certify (0x01) is always set on the master; when a subkey exists the encryption bits
			// 0x0C move to it, e.g. keyUsage 0x0E gives the master 0x03 and the subkey 0x0C.
			h.setKeyFlags(false, sub == null ? keyUsage | 0x01 : (keyUsage & ~0x0C) | 0x01);
			h.setPreferredHashAlgorithms(false, new int[] { hashId });
			h.setPreferredSymmetricAlgorithms(false, new int[] { symId });
			if (expires > 0)
				h.setKeyExpirationTime(false, expires);
			PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
			// The master self-certifies the user id positively with hashId, and its secret part is
			// encrypted with symId under the passphrase.
			PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
					master, userId, sha1, h.generate(), null,
					new BcPGPContentSignerBuilder(master.getPublicKey().getAlgorithm(), hashId),
					new BcPBESecretKeyEncryptorBuilder(symId, sha1).build(chars(passphrase)));
			if (sub != null) {
				PGPSignatureSubpacketGenerator s = new PGPSignatureSubpacketGenerator();
				// A subkey always gets encryption flags: those asked for, or both when keyUsage
				// has none, so 0x02 gives 0x0C.
				s.setKeyFlags(false, (keyUsage & 0x0C) != 0 ? keyUsage & 0x0C : 0x0C);
				if (expires > 0)
					s.setKeyExpirationTime(false, expires);
				gen.addSubKey(sub, s.generate(), null);
			}
			// The returned block holds the secret ring; its public ring is that ring's
			// certificate.
			return new PgpKeyBlock(null, gen.generateSecretKeyRing(), null);
		} catch (PGPException e) {
			throw new CryptoException(PgpException.messageOf(e));
		}
	}

	private static PGPKeyPair rsa(int bits, SecureRandom random, Date now) throws PGPException {
		RSAKeyPairGenerator g = new RSAKeyPairGenerator();
		// Public exponent 65537; the last argument is the certainty used in prime testing.
		g.init(new RSAKeyGenerationParameters(java.math.BigInteger.valueOf(0x10001), random, bits, 80));
		return new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, g.generateKeyPair(), now);
	}

	private static char[] chars(String s) {
		// A null passphrase becomes an empty one, not an error.
		return s == null ? new char[0] : s.toCharArray();
	}

	// ---- text exports

	/** This block armored: a private key block when it holds the secret key. */
	void exportKey(TextBuffer dest) {
		byte[] b = encoded();
		// The armor kind is 2 when a secret ring is held, else 1, the same 1 exportKeyAscii uses
		// for public data.
		ArmorWriter.writeArmored(dest, b, b.length, sec != null ? 2 : 1);
	}

	/** The public part armored. */
	void exportKeyAscii(TextBuffer dest) {
		try {
			// Unlike exportKey this ignores the secret ring, so a secret block exports only its
			// public keys.
			byte[] b = revocation != null ? revocation.getEncoded() : pub.getEncoded();
			ArmorWriter.writeArmored(dest, b, b.length, 1);
		} catch (IOException e) {
			throw fail(e);
		}
	}

	/** The fingerprint in plain hex; for a revocation certificate, the revoked key's id. */
	void exportFingerprintHex(TextBuffer dest) {
		dest.append(revocation != null ? hex16(revocation.getKeyID()) : PgpUtil.hex(master().getFingerprint()));
	}

	/** The 64-bit key id in hex. */
	void exportKeyIdText(TextBuffer dest) {
		dest.append(revocation != null ? hex16(revocation.getKeyID()) : hex16(master().getKeyID()));
	}

	/** The fingerprint in groups of four hex digits. */
	void exportFingerprint(TextBuffer dest) {
		// A revocation certificate has no fingerprint, so nothing is written; a 40-digit
		// fingerprint becomes ten groups separated by single spaces.
		String fp = revocation != null ? "" : PgpUtil.hex(master().getFingerprint());
		for (int i = 0; i < fp.length(); i += 4)
			dest.append((i > 0 ? " " : "") + fp.substring(i, Math.min(fp.length(), i + 4)));
	}

	/** The primary user id, or the key id when there is none. */
	void exportIdentity(TextBuffer dest) {
		String uid = primaryUserId();
		if (uid.length() > 0)
			dest.append(uid);
		else
			exportKeyIdText(dest);
	}

	/** The key id text that pairs the public and secret blocks of one key. */
	void writeKeyIdentity(TextBuffer dest) {
		exportKeyIdText(dest);
	}

	void exportDetails(TextBuffer dest) {
		for (PGPPublicKey k : keys()) {
			// The prefix marks master or subkey and secret or public: sec, pub, ssb or sub.
			dest.append(k.isMasterKey() ? (sec != null ? "sec " : "pub ") : (sec != null ? "ssb " : "sub "));
			describeKey(k, dest);
			dest.append("\r\n");
			if (k.isMasterKey()) {
				dest.append("  Fingerprint: ");
				exportFingerprint(dest);
				dest.append("\r\n");
				for (String uid : userIds())
					dest.append("uid " + uid + "\r\n");
			}
		}
	}

	static void describeKey(PGPPublicKey k, TextBuffer dest) {
		dest.append(PgpUtil.formatAlgorithm(k.getAlgorithm()) + " " + k.getBitStrength() + " 0x"
				+ hex16(k.getKeyID()) + " created ");
		PgpUtil.formatDate(k.getCreationTime().getTime(), "dd-MMM-yyyy HH:mm:ss", dest);
		dest.append(" expires ");
		PgpUtil.formatExpiration(k.getValidSeconds(), k.getCreationTime().getTime(), dest);
	}

	void exportFlags(TextBuffer dest) {
		// The names index key-flag bits from the lowest: flags 0x03 print "Certify, Sign", and bit
		// 6 prints an empty name.
		String[] names = { "Certify", "Sign", "Encrypt communications", "Encrypt storage", "Split",
				"Authenticate", "", "Shared" };
		int flags = publicKeyFlags();
		String sep = "";
		for (int i = 0; i < names.length; i++)
			if ((flags & (1 << i)) != 0) {
				dest.append(sep + names[i]);
				sep = ", ";
			}
	}

	/** The key's trust packet in hex (keyrings written by GnuPG carry one), else nothing. */
	void exportTrust(TextBuffer dest) {
		// Only the master key's trust data is shown.
		byte[] trust = pub == null ? null : master().getTrustData();
		if (trust != null)
			dest.append(PgpUtil.hex(trust));
	}

	void exportPublicKeyInfo(TextBuffer dest) {
		if (pub != null)
			describeKey(master(), dest);
	}

	/** The preferred key server of the newest self-signature that names one. */
	void exportKeyServer(TextBuffer dest) {
		String server = null;
		// Self-signatures come oldest first, so the last one that names a server wins.
		for (PGPSignature s : selfSignatures(null)) {
			SignatureSubpacket p = s.getHashedSubPackets().getSubpacket(SignatureSubpacketTags.PREFERRED_KEY_SERV);
			if (p != null)
				server = new String(p.getData(), StandardCharsets.UTF_8);
		}
		if (server != null)
			dest.append(server);
	}

	/** A key revocation certificate naming userId as the signer, armored; the key must be unlocked. */
	void exportRevocationCert(String userId, TextBuffer dest) {
		try {
			PGPSignatureSubpacketGenerator h = new PGPSignatureSubpacketGenerator();
			// The signer's user id and a reason with code 0 and empty text go into the hashed
			// area.
			h.setSignerUserID(false, userId);
			h.setRevocationReason(false, (byte) 0, "");
			// Uses the key from unlock or from the linked block and always hashes with SHA-256; a
			// locked key throws 118 before anything is signed.
			PGPSignature s = signer(unlocked(), PGPSignature.KEY_REVOCATION, HashAlgorithmTags.SHA256, h)
					.generateCertification(master());
			byte[] b = s.getEncoded();
			ArmorWriter.writeArmored(dest, b, b.length, 1);
		} catch (PGPException | IOException e) {
			throw fail(e);
		}
	}

	// ---- properties

	String primaryUserId() {
		List<String> uids = userIds();
		// The first user id whose self-signature flags it primary wins; otherwise the first
		// listed, or an empty string when there are none.
		for (String uid : uids)
			for (PGPSignature s : selfSignatures(uid))
				if (s.getHashedSubPackets() != null && s.getHashedSubPackets().isPrimaryUserID())
					return uid;
		return uids.isEmpty() ? "" : uids.get(0);
	}

	int keyStrength() {
		return pub == null ? 0 : master().getBitStrength();
	}

	/** The bit length of the encryption key (a subkey where there is one). */
	int bitLength() {
		// The first encrypting subkey decides; a block without one reports the master's strength.
		for (PGPPublicKey k : keys())
			if (!k.isMasterKey() && k.isEncryptionKey())
				return k.getBitStrength();
		return keyStrength();
	}

	int algorithm() {
		return revocation != null ? revocation.getKeyAlgorithm() : master().getAlgorithm();
	}

	/** The key flags of the newest self-signature that states them. */
	int publicKeyFlags() {
		int flags = 0;
		// Later self-signatures overwrite earlier ones, so the newest one carrying key flags
		// decides; 0 when none does.
		for (PGPSignature s : selfSignatures(null))
			if (s.getHashedSubPackets() != null && s.getHashedSubPackets().hasSubpacket(SignatureSubpacketTags.KEY_FLAGS))
				flags = s.getHashedSubPackets().getKeyFlags();
		return flags;
	}

	int keyIdValue() {
		// Only the low 32 bits of the 64-bit key id are kept.
		return (int) (revocation != null ? revocation.getKeyID() : master().getKeyID());
	}

	boolean hasRevocation() {
		// A revocation block answers true before master() is reached, which would throw there
		// because pub is null.
		return revocation != null || master().hasRevocation();
	}

	boolean isInvalid() {
		if (hasRevocation())
			return true;
		long valid = master().getValidSeconds();
		// Validity 0 means no expiry; a key created at t with 86400 seconds is invalid once the
		// clock passes t + 86,400,000 ms.
		return valid > 0 && master().getCreationTime().getTime() + valid * 1000 < System.currentTimeMillis();
	}

	boolean isRevocation() {
		return revocation != null;
	}

	boolean isSecretKey() {
		return sec != null;
	}

	private static String normalizeId(String id) {
		// Spaces are removed and letters upper-cased before a leading 0X is dropped, so "0xab cd"
		// becomes "ABCD".
		String s = id == null ? "" : id.replace(" ", "").toUpperCase();
		return s.startsWith("0X") ? s.substring(2) : s;
	}

	/** A short (8), long (16) or full key id in hex of any key in the block. */
	boolean hasKeyId(String id) {
		String s = normalizeId(id);
		// Fewer than eight hex digits, or any other character, never matches.
		if (s.length() < 8 || !s.matches("[0-9A-F]+"))
			return false;
		// Comparing with the tail of the key id or fingerprint lets 8-digit short ids, 16-digit
		// long ids and full fingerprints all match, on subkeys too.
		for (PGPPublicKey k : keys())
			if (hex16(k.getKeyID()).endsWith(s) || PgpUtil.hex(k.getFingerprint()).endsWith(s))
				return true;
		return false;
	}

	/** A user id containing the text, ignoring case. */
	boolean hasUserId(String text) {
		if (PgpUtil.isEmptyString(text))
			return false;
		// Matching is a case-insensitive substring test on each user id.
		for (String uid : userIds())
			if (uid.toLowerCase().contains(text.toLowerCase()))
				return true;
		return false;
	}

	boolean isRevoker(String keyText) {
		String fp = normalizeId(keyText);
		// Compares the normalized text with the full fingerprint of each revoker named in the
		// master's direct-key signatures, so a short key id never matches.
		for (PGPSignature s : list(master().getKeySignatures()))
			if (s.getHashedSubPackets() != null)
				for (RevocationKey r : s.getHashedSubPackets().getRevocationKeys())
					if (PgpUtil.hex(r.getFingerprint()).equals(fp))
						return true;
		return false;
	}

	/** Self-signatures on userId, oldest first; all user ids when null. */
	private List<PGPSignature> selfSignatures(String userId) {
		List<PGPSignature> list = new ArrayList<PGPSignature>();
		if (pub == null)
			return list;
		// With a user id given only that id is searched; only certifications issued by the master
		// key itself are kept, so third-party ones are left out.
		for (String uid : userId == null ? userIds() : java.util.Collections.singletonList(userId))
			for (PGPSignature s : list(master().getSignaturesForID(uid)))
				if (s.getKeyID() == master().getKeyID() && s.isCertification())
					list.add(s);
		// Oldest first, so callers take the last entry as the newest.
		list.sort((a, b) -> a.getCreationTime().compareTo(b.getCreationTime()));
		return list;
	}

	// ---- lifecycle

	/** Unlocks the secret key; a wrong passphrase throws 118. */
	void unlock(String passphrase) {
		// The key stays unlocked in this block; the signing methods that take a passphrase decrypt
		// their own key instead.
		privateKey = privateKey(passphrase);
	}

	private PGPPrivateKey privateKey(String passphrase) {
		if (sec == null)
			throw new PgpException(114, "The secret key is not available in the current key.");
		try {
			// Only the ring's first secret key, the master, is decrypted.
			return sec.getSecretKey().extractPrivateKey(
					new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(chars(passphrase)));
		} catch (PGPException e) {
			// A wrong passphrase and any other extraction failure both map to 118.
			throw new PgpException(e, 118, PgpUtil.errorMessage(118));
		}
	}

	private PGPPrivateKey unlocked() {
		// This block's own key wins over the linked one's.
		PGPPrivateKey k = privateKey != null ? privateKey : linked != null ? linked.privateKey : null;
		if (k == null)
			throw new PgpException(118, "The secret key is locked.");
		return k;
	}

	/** Blocks are held in memory only; there is nothing to read again. */
	void reload() {
	}

	void extractPublicKey(PgpKeyBlock target) {
		// sec must be set here; the target gets this block's public keys and no secret ring, and
		// can still sign through linked once this block is unlocked.
		target.pub = sec.toCertificate();
		target.sec = null;
		target.linked = this;
	}

	void linkWith(PgpKeyBlock other) {
		linked = other;
	}

	void mergeRevocation(PgpKeyBlock revocationBlock) {
		// The revocation signature is attached to the master key as a direct-key certification.
		replaceMaster(PGPPublicKey.addCertification(master(), revocationBlock.revocation));
	}

	void updatePassphrase(String oldPassphrase, String newPassphrase) {
		try {
			// The new passphrase keeps the same symmetric algorithm; an unprotected key, where the
			// algorithm is 0, gets 9 instead.
			int alg = sec.getSecretKey().getKeyEncryptionAlgorithm();
			sec = PGPSecretKeyRing.copyWithNewPassword(sec,
					new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(chars(oldPassphrase)),
					new BcPBESecretKeyEncryptorBuilder(alg == 0 ? 9 : alg).build(chars(newPassphrase)));
		} catch (PGPException e) {
			throw new PgpException(e, 118, PgpUtil.errorMessage(118));
		}
	}

	/** New self-signatures on every user id with the key valid for seconds (0 never expires). */
	void updateExpiration(PgpKeyBlock secret, String passphrase, int seconds) {
		PGPPrivateKey pk = secret.privateKey(passphrase);
		for (String uid : userIds()) {
			List<PGPSignature> old = selfSignatures(uid);
			// Options start from the newest self-signature, less its expiration, so the other
			// preferences carry over.
			PGPSignatureSubpacketGenerator h = copyOf(old.isEmpty() ? null : old.get(old.size() - 1));
			h.removePacketsOfType(SignatureSubpacketTags.KEY_EXPIRE_TIME);
			if (seconds > 0)
				h.setKeyExpirationTime(false, seconds);
			PGPPublicKey k = master();
			// Every earlier self-signature on the uid is removed before the new one is added, so
			// only one remains.
			for (PGPSignature s : old)
				k = PGPPublicKey.removeCertification(k, uid, s);
			replaceMaster(k);
			// Signs with the key from the secret block and puts the result on this block's master.
			certifyWith(pk, PGPSignature.POSITIVE_CERTIFICATION, uid, h);
		}
	}

	/** The hashed subpackets of s, without its creation time, for a new signature. */
	private static PGPSignatureSubpacketGenerator copyOf(PGPSignature s) {
		PGPSignatureSubpacketGenerator h = s == null || s.getHashedSubPackets() == null
				? new PGPSignatureSubpacketGenerator()
				: new PGPSignatureSubpacketGenerator(s.getHashedSubPackets());
		// Dropping the creation time keeps the old time out of the new signature.
		h.removePacketsOfType(SignatureSubpacketTags.CREATION_TIME);
		return h;
	}

	// ---- signing

	private static PGPSignatureGenerator signer(PGPPrivateKey pk, int type, int hashId,
			PGPSignatureSubpacketGenerator hashed) throws PGPException {
		// The content signer uses the algorithm of the private key's own public packet and the
		// given hash.
		PGPSignatureGenerator g = new PGPSignatureGenerator(
				new BcPGPContentSignerBuilder(pk.getPublicKeyPacket().getAlgorithm(), hashId));
		// init comes before the subpackets are set, and they are generated now, so later changes
		// to hashed do not reach this signature.
		g.init(type, pk);
		g.setHashedSubpackets(hashed.generate());
		return g;
	}

	/** Adds a certification of userId on this key, made with pk. */
	private PGPSignature certifyWith(PGPPrivateKey pk, int type, String userId,
			PGPSignatureSubpacketGenerator hashed) {
		try {
			// Always hashes with SHA-256.
			PGPSignature s = signer(pk, type, HashAlgorithmTags.SHA256, hashed).generateCertification(userId, master());
			// The signature goes onto the current master and the ring is rebuilt, so a later call
			// sees it.
			replaceMaster(PGPPublicKey.addCertification(master(), userId, s));
			return s;
		} catch (PGPException e) {
			throw fail(e);
		}
	}

	/** New self-certifications of type sigType on every user id, keeping their options. */
	void certify(byte sigType, KeyPolicy policy) {
		PGPPrivateKey pk = unlocked();
		for (String uid : userIds()) {
			List<PGPSignature> old = selfSignatures(uid);
			// Each user id keeps the options of its newest self-signature under the new sigType.
			certifyWith(pk, sigType & 0xFF, uid, copyOf(old.isEmpty() ? null : old.get(old.size() - 1)));
		}
	}

	private static int hashIdOf(HashAlgorithm hash) {
		// Picks the OpenPGP hash id from the digest length of an empty input: 20 bytes gives
		// SHA-1, and 32 or any unlisted length gives SHA-256.
		switch (hash.digest(new byte[0]).length) {
		case 16: return HashAlgorithmTags.MD5;
		case 20: return HashAlgorithmTags.SHA1;
		case 48: return HashAlgorithmTags.SHA384;
		case 64: return HashAlgorithmTags.SHA512;
		default: return HashAlgorithmTags.SHA256;
		}
	}

	/** Revokes what the certification signs (its user id, its subkey or the key) with this key. */
	void signRevocation(HashAlgorithm hash, byte sigType, String passphrase, Certification target) {
		PGPPrivateKey pk = privateKey(passphrase);
		try {
			PGPSignatureGenerator g = signer(pk, sigType & 0xFF, hashIdOf(hash), new PGPSignatureSubpacketGenerator());
			// A user id gets a revocation over that id, the master a direct-key one; a subkey gets
			// a binding over master and subkey, attached to the subkey, which is put back in the
			// ring.
			if (target.userId != null)
				replaceMaster(PGPPublicKey.addCertification(master(), target.userId,
						g.generateCertification(target.userId, master())));
			else if (target.key.isMasterKey())
				replaceMaster(PGPPublicKey.addCertification(master(), g.generateCertification(master())));
			else
				setPublic(PGPPublicKeyRing.insertPublicKey(pub, PGPPublicKey.addCertification(target.key,
						g.generateCertification(master(), target.key))));
		} catch (PGPException e) {
			throw fail(e);
		}
	}

	/** Checks that this key made the signature, over userId when given, with the given hash. */
	boolean verify(Certification c, String userId, HashAlgorithm hash) {
		// A signature made with another hash fails at once, unchecked.
		if (c.signature.getHashAlgorithm() != hashIdOf(hash))
			return false;
		// A given user id replaces the certification's own, so the same signature is checked over
		// that id.
		Certification target = PgpUtil.isEmptyString(userId) ? c : new Certification(c.signature, c.key, userId);
		// The master is both signer and owner, so only self-signatures verify.
		return check(master(), target, master());
	}

	private static boolean check(PGPPublicKey signer, Certification c, PGPPublicKey owner) {
		try {
			// init binds the signature to the signer's key and must come before any verify call.
			c.signature.init(new BcPGPContentVerifierBuilderProvider(), signer);
			// The target decides the form: a user-id certification, a direct-key signature on a
			// master, or a subkey binding checked over owner and subkey.
			if (c.userId != null)
				return c.signature.verifyCertification(c.userId, c.key);
			if (c.key.isMasterKey())
				return c.signature.verifyCertification(c.key);
			return c.signature.verifyCertification(owner, c.key);
		} catch (PGPException e) {
			// Any library failure counts as not verified.
			return false;
		}
	}

	void signCertificate(Certificate cer, String passphrase) {
		List<PGPSignature> old = selfSignatures(cer.userId);
		// The certificate's signature is filled in and also added to this block.
		cer.signature = certifyWith(privateKey(passphrase), cer.sigType & 0xFF, cer.userId,
				copyOf(old.isEmpty() ? null : old.get(old.size() - 1)));
	}

	void applyCertificate(Certificate cer) {
		// Adds a signature made elsewhere under the certificate's user id, such as one from
		// signCertificate on another block.
		replaceMaster(PGPPublicKey.addCertification(master(), cer.userId, cer.signature));
	}

	/** The signer's certification of userId (every user id when empty) on this key. */
	void certifyKey(PgpKeyBlock signerSecret, String passphrase, byte sigType, String userId) {
		// No expiry, and no key passphrase is passed on.
		certifyUserId(signerSecret, passphrase, userId, sigType, 0, null);
	}

	/** As certifyKey, the signature expiring expSeconds after it is made (0 never). */
	void certifyUserId(PgpKeyBlock signerSecret, String passphrase, String userId, byte sigType,
			int expSeconds, String keyPassphrase) {
		PGPPrivateKey pk = signerSecret.privateKey(passphrase);
		for (String uid : userIds())
			if (PgpUtil.isEmptyString(userId) || uid.equals(userId)) {
				PGPSignatureSubpacketGenerator h = new PGPSignatureSubpacketGenerator();
				// Only a positive value adds a signature expiration; 0 leaves the signature
				// unlimited.
				if (expSeconds > 0)
					h.setSignatureExpirationTime(false, expSeconds);
				certifyWith(pk, sigType & 0xFF, uid, h);
			}
	}

	/** Adds userId, self-signed with the options of the primary user id. */
	void appendUserId(PgpKeyBlock secret, String passphrase, byte sigType, String userId) {
		List<PGPSignature> old = selfSignatures(primaryUserId());
		PGPSignatureSubpacketGenerator h = copyOf(old.isEmpty() ? null : old.get(old.size() - 1));
		// Removing the primary flag keeps the new id from also claiming to be primary.
		h.removePacketsOfType(SignatureSubpacketTags.PRIMARY_USER_ID);
		certifyWith(secret.privateKey(passphrase), sigType & 0xFF, userId, h);
	}

	/** A direct-key signature naming the key with this fingerprint as a revoker. */
	void designateRevoker(PgpKeyBlock secret, String passphrase, byte sigType, String revokerKeyText,
			boolean sensitive) {
		PGPPrivateKey pk = secret.privateKey(passphrase);
		String fp = normalizeId(revokerKeyText);
		// The revoker text is read as hex, two digits per byte, so 40 digits give a 20-byte
		// fingerprint.
		byte[] fingerprint = new byte[fp.length() / 2];
		for (int i = 0; i < fingerprint.length; i++)
			fingerprint[i] = (byte) Integer.parseInt(fp.substring(2 * i, 2 * i + 2), 16);
		try {
			PGPSignatureSubpacketGenerator h = new PGPSignatureSubpacketGenerator();
			// 0x80 marks the revoker class and 0xC0 adds the sensitive bit; the first argument
			// makes the subpacket critical.
			h.addCustomSubpacket(new RevocationKey(true, (byte) (sensitive ? 0xC0 : 0x80),
					master().getAlgorithm(), fingerprint));
			replaceMaster(PGPPublicKey.addCertification(master(),
					signer(pk, sigType & 0xFF, HashAlgorithmTags.SHA256, h).generateCertification(master())));
		} catch (PGPException e) {
			throw fail(e);
		}
	}

	// ---- status lists

	Vector userIdInfos() {
		Vector v = new Vector();
		PGPPublicKey k = master();
		for (String uid : userIds()) {
			List<PGPSignature> self = selfSignatures(uid);
			// Status is 0 with no self-signature, 2 when the newest one verifies, and 1 when it
			// does not.
			int status = self.isEmpty() ? 0
					: check(k, new Certification(self.get(self.size() - 1), k, uid), k) ? 2 : 1;
			// Every entry repeats the master key's details; only the uid and the status vary.
			v.add(new UserIdInfo(uid, sec != null ? "sec" : "pub", k.getAlgorithm(), k.getBitStrength(),
					(int) k.getKeyID(), k.getCreationTime().getTime(), k.getValidSeconds(), status));
		}
		return v;
	}

	Vector subkeyInfos() {
		Vector v = new Vector();
		// One entry per signature on each subkey; the master's direct signatures are not listed.
		for (PGPPublicKey k : keys())
			if (!k.isMasterKey())
				for (PGPSignature s : list(k.getKeySignatures()))
					v.add(new SubkeyInfo(new Certification(s, k, null)));
		return v;
	}

	Vector primaryKeyInfos() {
		Vector v = new Vector();
		Certification revoker = null;
		// The first direct-key signature that names a revoker is shared by every entry.
		for (PGPSignature s : list(master().getKeySignatures()))
			if (revoker == null && s.getHashedSubPackets() != null
					&& s.getHashedSubPackets().getRevocationKeys().length > 0)
				revoker = new Certification(s, master(), null);
		for (String uid : userIds()) {
			Vector<Certification> sigs = new Vector<Certification>();
			// Takes all signatures on the uid, third-party ones too, unlike selfSignatures.
			for (PGPSignature s : list(master().getSignaturesForID(uid)))
				sigs.add(new Certification(s, master(), uid));
			v.add(new PrimaryKeyInfo(uid, revoker, sigs));
		}
		return v;
	}

	boolean verifySubkeySignature(PgpKeyBlock signerPublic, Certification c, TrustLevel trust) {
		// Checks with the signer block's master, with this block's master as owner of any subkey.
		return check(signerPublic.master(), c, master());
	}

	boolean verifyUserIdSignature(PgpKeyBlock signerPublic, Certification c, SubkeyTrust trust) {
		return check(signerPublic.master(), c, master());
	}
}
