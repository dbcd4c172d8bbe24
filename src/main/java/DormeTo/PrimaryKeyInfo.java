/*
 * Keeps one user id of a primary key together with its certifications, plus a status and a signer
 * user id for each signature that callers can set after checking it. Signature details are read by
 * index straight from the stored Certification objects; the revocation getters read the designated
 * revoker instead.
 */
package DormeTo;

import java.util.Vector;

/**
 * One user id of the primary key with the signatures on it, each with a check status and the
 * signer's user id once known; also the key's designated revoker, if any.
 */
class PrimaryKeyInfo {
	private final String userId;
	private final SubkeyTrust trust = new SubkeyTrust();
	private final Certification revoker;
	private final Vector<Certification> signatures;
	private final int[] status;
	private final String[] signerUserIds;

	PrimaryKeyInfo(String userId, Certification revoker, Vector<Certification> signatures) {
		this.userId = userId;
		this.revoker = revoker;
		this.signatures = signatures;
		// Both arrays are sized from the vector at this point, while getSignatureCount reads the
		// vector itself, so the two agree only while the vector keeps this size. Every status
		// starts at 0.
		status = new int[signatures.size()];
		signerUserIds = new String[signatures.size()];
		for (int i = 0; i < signerUserIds.length; i++) {
			// Prefills each signer user id from the signature's hashed subpackets, using "" when
			// there are no subpackets or they give no signer id.
			String s = signatures.get(i).signature.getHashedSubPackets() == null ? null
					: signatures.get(i).signature.getHashedSubPackets().getSignerUserID();
			signerUserIds[i] = s == null ? "" : s;
		}
	}

	String getUserId() { return userId; }
	SubkeyTrust getTrust() { return trust; }
	boolean hasRevoker() { return revoker != null; }
	/**
	 * Call only when hasRevoker is true, because the three revocation getters dereference revoker.
	 */
	long getRevocationDate() { return revoker.signature.getCreationTime().getTime(); }
	int getRevocationAlgorithm() { return revoker.signature.getKeyAlgorithm(); }
	int getRevocationHashAlgorithm() { return revoker.signature.getHashAlgorithm(); }
	int getSignatureCount() { return signatures.size(); }
	int getStatus(int i) { return status[i]; }
	void setStatus(int i, int value) { status[i] = value; }
	String getSignerKeyId(int i) { return signatures.get(i).signerKeyId(); }
	String getSignerUserId(int i) { return signerUserIds[i]; }
	void setSignerUserId(int i, String value) { signerUserIds[i] = value; }
	Certification getSignature(int i) { return signatures.get(i); }
	long getDate(int i) { return signatures.get(i).signature.getCreationTime().getTime(); }
	int getAlgorithm(int i) { return signatures.get(i).signature.getKeyAlgorithm(); }
	int getHashAlgorithm(int i) { return signatures.get(i).signature.getHashAlgorithm(); }
	int getSignatureType(int i) { return signatures.get(i).signature.getSignatureType(); }
}
