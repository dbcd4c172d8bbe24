package DormeTo;

/**
 * A signature on a subkey (binding or revocation) and its check status.
 */
class SubkeyInfo {
	private final Certification signature;
	private final TrustLevel trustLevel = new TrustLevel();
	private int status;

	SubkeyInfo(Certification signature) {
		this.signature = signature;
	}

	String getSignerKeyId() { return signature.signerKeyId(); }
	int getStatus() { return status; }
	void setStatus(int status) { this.status = status; }
	Certification getSignature() { return signature; }
	TrustLevel getTrustLevel() { return trustLevel; }
	long getDate() { return signature.signature.getCreationTime().getTime(); }
	int getAlgorithm() { return signature.signature.getKeyAlgorithm(); }
	int getHashAlgorithm() { return signature.signature.getHashAlgorithm(); }
	int getSignatureType() { return signature.signature.getSignatureType(); }
}
