/*
 * A plain holder with package-private fields: the user id, the signature type byte and the Bouncy
 * Castle signature.
 */
package DormeTo;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * A certification of one of the key's user ids: made by PgpKey.addCertificate with the secret
 * key, then applied to a public key by addPublicCertificate.
 */
public class Certificate {
	String userId;
	byte sigType;
	PGPSignature signature;
}
