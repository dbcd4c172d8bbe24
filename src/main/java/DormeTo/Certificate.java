package DormeTo;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * A certification of one of the key's user ids: made by PgpKey.addCertificate with the secret
 * key, then applied to a public key by addPublicCertificate.
 */
public class Certificate {
	final String userId;
	final byte sigType;
	PGPSignature signature;

	public Certificate(String userId, byte sigType) {
		this.userId = userId;
		this.sigType = sigType;
	}
}
