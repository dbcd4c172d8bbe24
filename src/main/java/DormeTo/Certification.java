/*
 * All fields are final and set once in the constructor: the signature, the key it concerns and,
 * where one applies, the user id.
 */
package DormeTo;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * An OpenPGP signature together with what it signs: a key (subkey binding, revocation, direct
 * key) or a user id of a key.
 */
public class Certification {
	final PGPSignature signature;
	final PGPPublicKey key;
	final String userId;

	Certification(PGPSignature signature, PGPPublicKey key, String userId) {
		this.signature = signature;
		this.key = key;
		this.userId = userId;
	}

	String signerKeyId() {
		// The issuer key id as 16 upper-case hex digits, zero-padded; e.g. 0x1A2B gives
		// 0000000000001A2B.
		return String.format("%016X", signature.getKeyID());
	}
}
