/*
 * Holds an in-memory list of PGP key entries and moves them between keyring files, raw data and
 * callers. Loading clears the list, reads either one combined keyring file or separate public and
 * secret files, and then parses the blocks. Blocks that share an identity are joined into one
 * entry. Import, delete and create change the list, and save serializes it back to one file or
 * two. Progress, status, errors and key changes go to an optional KeyMonitor; with no listener
 * set, they are dropped.
 */
package DormeTo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

class KeyRing extends BaseKeyRing {
	private Vector keys = new Vector();
	/**
	 * Scratch buffer reused by toString.
	 */
	private TextBuffer log = new TextBuffer();
	private KeyMonitor listener = null;
	private boolean verbose = false;

	KeyRing() {
		clearKeys();
	}

	public void loadKeyring(String keyringPath, String pubKeyPath, String privKeyPath) {
		TextBuffer sb = new TextBuffer();
		TextBuffer data = new TextBuffer();
		TextBuffer text = new TextBuffer();
		text.setText("Starting to load keys from \"");
		text.append(keyringPath);
		text.append("\", secret key file name \"");
		text.append(privKeyPath);
		text.append("\", public key file name \"");
		text.append(pubKeyPath);
		text.append("\"");
		this.logMessage(text.getText());
		this.clearKeys();
		// When separate key files apply, the public file is parsed before the secret file, so
		// secret blocks can join the entries the public blocks created. Otherwise the whole
		// keyring path is read as one file.
		if (PgpUtil.keyFilesExist(keyringPath, pubKeyPath, privKeyPath)) {
			PgpUtil.resolveFileName(keyringPath, pubKeyPath, sb);
			if (PgpUtil.fileExists(sb.getText())
					&& !PgpUtil.isEmptyFile(sb.getText())) {
				text.setText("Starting to load all public keys from \"");
				text.append(sb.getText());
				text.append("\"");
				this.logMessage(text.getText());
				PgpUtil.readFile(sb.getText(), data);
				this.parseKeyBlock(data);
			} else {
				text.setText("Public keys file \"");
				text.append(sb.getText());
				text.append("\" not existed");
				this.logMessage(text.getText());
			}

			PgpUtil.resolveFileName(keyringPath, privKeyPath, sb);
			if (PgpUtil.fileExists(sb.getText())
					&& !PgpUtil.isEmptyFile(sb.getText())) {
				text.setText("Starting to load all secret keys from \"");
				text.append(sb.getText());
				text.append("\"");
				this.logMessage(text.getText());
				PgpUtil.readFile(sb.getText(), data);
				this.parseKeyBlock(data);
			} else {
				text.setText("Secret keys file \"");
				text.append(sb.getText());
				text.append("\" not existed");
				this.logMessage(text.getText());
			}
		} else {
			PgpUtil.readFile(keyringPath, data);
			this.parseKeyBlock(data);
		}

		// An empty result is only reported as a status; the method does not throw.
		if (this.keys.size() <= 0) {
			this.logStatus("No key found in keyring");
		}

	}

	public void loadKeysFromData(byte[] data, int dataLen) {
		TextBuffer sb = new TextBuffer();
		this.logMessage("Starting to load keys from data");
		this.clearKeys();
		// Only the first dataLen bytes of data are parsed.
		sb.setBytes(data, dataLen);
		this.parseKeyBlock(sb);
	}

	public Vector getKeys() {
		// The live list is returned, so callers that change it change this keyring.
		return this.keys;
	}

	public void setListener(KeyMonitor listener) {
		this.listener = listener;
	}

	public boolean getVerbose() {
		return this.verbose;
	}

	public void setVerbose(boolean value) {
		this.verbose = value;
	}

	public void checkKeyring(String keyringPath, String pubKeyPath,
			String privKeyPath) throws PgpException {
		boolean pubMiss = false;
		boolean secMiss = false;
		TextBuffer sb = new TextBuffer();
		TextBuffer text = new TextBuffer();
		text.setText("Starting to check keyring file \"");
		text.append(keyringPath);
		text.append("\", secret key file name \"");
		text.append(privKeyPath);
		text.append("\", public key file name \"");
		text.append(pubKeyPath);
		text.append("\"");
		this.logMessage(text.getText());
		// In separate-file mode, each file counts as missing if it does not exist or is empty. In
		// single-file mode, only the absence of the keyring path counts.
		if (PgpUtil.keyFilesExist(keyringPath, pubKeyPath, privKeyPath)) {
			PgpUtil.resolveFileName(keyringPath, pubKeyPath, sb);
			if (!PgpUtil.fileExists(sb.getText())
					|| PgpUtil.isEmptyFile(sb.getText())) {
				pubMiss = true;
			}

			text.setText("Public keys file \"");
			text.append(sb.getText());
			text.append("\" ");
			text.append(pubMiss ? "not existed" : "OK");
			this.logStatus(text.getText());
			PgpUtil.resolveFileName(keyringPath, privKeyPath, sb);
			text.setText("Secret keys file \"");
			text.append(sb.getText());
			if (!PgpUtil.fileExists(sb.getText())
					|| PgpUtil.isEmptyFile(sb.getText())) {
				secMiss = true;
			}

			text.setText("Secret keys file \"");
			text.append(sb.getText());
			text.append("\" ");
			text.append(secMiss ? "not existed" : "OK");
			this.logStatus(text.getText());
		} else if (!PgpUtil.fileExists(keyringPath)) {
			secMiss = true;
			pubMiss = true;
		}

		// The method throws only when both parts are missing; one missing file is just logged.
		if (pubMiss && secMiss) {
			throw new PgpException(115, "Invalid Keyring file path");
		}
	}

	public void saveKeyring(String keyringPath, String pubKeyPath,
			String privKeyPath) throws PgpException {
		TextBuffer text = new TextBuffer();
		text.setText("Starting to save current keyring to \"");
		text.append(keyringPath);
		text.append("\"");
		this.logMessage(text.getText());

		try {
			// With separate files, the public keys are written with flag 1 and the secret keys
			// with flag 2. Otherwise, flag 3 puts both into the single keyring file.
			if (PgpUtil.keyFilesExist(keyringPath, pubKeyPath, privKeyPath)) {
				TextBuffer sb = new TextBuffer();
				PgpUtil.resolveFileName(keyringPath, pubKeyPath, sb);
				this.saveKeysToFile(sb.getText(), 1);
				PgpUtil.resolveFileName(keyringPath, privKeyPath, sb);
				this.saveKeysToFile(sb.getText(), 2);
			} else {
				this.saveKeysToFile(keyringPath, 3);
			}

			this.logMessage("Finished saving current keyring");
		} catch (IOException e) {
			throw new PgpException(116,
					"Save keyring error: " + PgpException.messageOf(e));
		}
	}

	public void importKey(String keyringPath, String pubKeyPath,
			String privKeyPath, TextBuffer id, boolean batchMode)
			throws PgpException {
		TextBuffer text = new TextBuffer();
		text.setText("Starting to import key \"");
		text.append(id.getText());
		text.append("\" from file \"");
		text.append(keyringPath);
		text.append("\", secret key file name \"");
		text.append(privKeyPath);
		text.append("\", public key file name \"");
		text.append(pubKeyPath);
		text.append("\"");
		this.logMessage(text.getText());
		// Because && binds tighter than ||, one key is loaded by id whenever batchMode is off, or
		// when id is non-empty and does not match "*". Only a batch request with an empty or
		// wildcard id imports every key.
		if (!batchMode || id.length() != 0 && !id.matches("*")) {
			PgpKeyEntry key = new PgpKeyEntry();
			key.loadFromFiles(keyringPath, pubKeyPath, privKeyPath, id
					.getText());
			this.mergeKey(key, id);
		} else {
			// The source is checked and loaded into a separate KeyRing, so this ring's list is not
			// cleared. Each entry is then merged in turn.
			KeyRing ring = new KeyRing();
			ring.checkKeyring(keyringPath, pubKeyPath, privKeyPath);
			ring.loadKeyring(keyringPath, pubKeyPath, privKeyPath);
			Vector all = ring.getKeys();

			for (int i = 0; i < all.size(); ++i) {
				PgpKeyEntry key = (PgpKeyEntry) all.get(i);
				if (id.length() == 0 || id.matches("*")) {
					// id is refilled with the current key's identity, so on return it holds a
					// concrete identity instead of the wildcard.
					id.clear();
					key.writeKeyIdentity(id);
				}

				this.mergeKey(key, id);
			}
		}

		this.logMessage("Finished key importing");
	}

	public void importKeyData(byte[] data, int dataLen, TextBuffer id,
			boolean batchMode) throws PgpException {
		TextBuffer text = new TextBuffer();
		text.setText("Starting to import key \"");
		text.append(id.getText());
		text.append("\" from data (length = ");
		text.append(dataLen);
		text.append(")");
		this.logMessage(text.getText());
		// This uses the same single-key versus batch rule as importKey, but reads the first
		// dataLen bytes instead of files.
		if (!batchMode || id.length() != 0 && !id.matches("*")) {
			PgpKeyEntry key = new PgpKeyEntry();
			key.loadFromBytes(data, dataLen, id.getText());
			this.mergeKey(key, id);
		} else {
			KeyRing ring = new KeyRing();
			ring.loadKeysFromData(data, dataLen);
			Vector all = ring.getKeys();

			for (int i = 0; i < all.size(); ++i) {
				PgpKeyEntry key = (PgpKeyEntry) all.get(i);
				if (id.length() == 0 || id.matches("*")) {
					id.clear();
					key.writeKeyIdentity(id);
				}

				this.mergeKey(key, id);
			}
		}

		this.logMessage("Finished key importing");
	}

	public void deleteKey(String id) {
		TextBuffer text = new TextBuffer();
		text.setText("Starting to delete key \"");
		text.append(id);
		text.append("\"");
		this.logMessage(text.getText());
		PgpKeyEntry key = this.findKey(id);
		if (key == null) {
			// An unknown id throws code 114. Because findKey maps an empty id to "*", an empty id
			// deletes the first key.
			throw new PgpException(114, PgpUtil.getErrorMessage(114));
		} else {
			// Listeners are told about both halves before the entry leaves the list.
			this.notifyKeyChanged(key, true, true);
			this.keys.remove(key);
			this.logMessage("The key is deleted");
		}
	}

	public PgpKeyEntry createKey(String userid, String comment, int keyBits,
			int subKeyBits, int keyUsage, String hashAlgorithm,
			String symAlgorithm, String publicKeyAlgorithm, int expires) {
		boolean publicKeyLegacyMode = false;
		TextBuffer text = new TextBuffer();
		text.setText("UserId: ");
		text.append(userid);
		text.append(", KeyLength: ");
		text.append(keyBits);
		text.append(", SubKeyLength: ");
		text.append(subKeyBits);
		text.append(", KeyFlags: ");
		text.append(keyUsage);
		text.append(", Signature algorithm: ");
		text.append(hashAlgorithm);
		text.append(", Symmetric algorithm: ");
		text.append(symAlgorithm);
		text.append(", Public Key algorithm: ");
		text.append(publicKeyAlgorithm);
		text.append(", Validity Time: ");
		text.append(expires);
		text.append(" sec");
		this.logStatus(text.getText());
		// Checks run in this order, and the first failure decides the error code: 121 for the user
		// id, 122 for an empty comment, 124 when the signing bit 0x02 is missing, 126 for the
		// hash, 125 for the symmetric algorithm and 109 for the public key algorithm.
		if (!PgpUtil.isValidUserId(userid)) {
			throw new PgpException(121, PgpUtil.getErrorMessage(121));
		} else if (PgpUtil.isEmptyString(comment)) {
			throw new PgpException(122, PgpUtil.getErrorMessage(122));
		} else if ((keyUsage & 2) == 0) {
			throw new PgpException(124,
					"Key must support signing. KeyUsage flag must include 0x02.");
		} else if (!PgpUtil
				.isAllowed(AlgorithmIds.HASH_ALGORITHMS,
						AlgorithmIds.HASH_ALGORITHMS.length,
						PgpUtil.toHashId(hashAlgorithm))) {
			text.setText("Unsupported hash: ");
			text.append(hashAlgorithm);
			text.append(".");
			throw new PgpException(126, text.getText());
		} else if (!PgpUtil.isAllowed(AlgorithmIds.SYMMETRIC_ALGORITHMS,
				AlgorithmIds.SYMMETRIC_ALGORITHMS.length,
				PgpUtil.toSymmetricId(symAlgorithm))) {
			text.setText("Unsupported symmetric algorithm: ");
			text.append(symAlgorithm);
			text.append(".");
			throw new PgpException(125, text.getText());
		} else {
			text.setText(publicKeyAlgorithm);
			text.trim();
			// "RSA-LEGACY", after trimming, is checked and built as plain RSA with the legacy flag
			// set.
			if (text.matches("RSA-LEGACY")) {
				publicKeyAlgorithm = "RSA";
				publicKeyLegacyMode = true;
			}

			if (!PgpUtil.isAllowed(AlgorithmIds.PUBLIC_KEY_ALGORITHMS,
					AlgorithmIds.PUBLIC_KEY_ALGORITHMS.length,
					PgpUtil.toPublicKeyId(publicKeyAlgorithm))) {
				text.setText("Unsupported public key algorithm: ");
				text.append(publicKeyAlgorithm);
				text.append(".");
				throw new PgpException(109, text.getText());
			} else {
				try {
					PgpKeyEntry key = PgpKeyEntry.createKey(userid, comment,
							keyUsage, PgpUtil.toHashId(hashAlgorithm),
							PgpUtil.toSymmetricId(symAlgorithm),
							PgpUtil.toPublicKeyId(publicKeyAlgorithm), keyBits,
							subKeyBits, expires, publicKeyLegacyMode);
					this.logMessage("The key is created");
					// The new key is announced as changed in both halves and appended only if
					// creation succeeds. A CryptoException becomes code 124.
					this.notifyKeyChanged(key, true, true);
					this.keys.add(key);
					return key;
				} catch (CryptoException e) {
					throw new PgpException(e, 124, "Cannot create key.");
				}
			}
		}
	}

	public void clearKeys() {
		this.keys.clear();
	}

	// saveFlags: 1 = public keys, 2 = secret keys, 3 = both
	private void saveKeysToFile(String fileName, int saveFlags)
			throws IOException {
		TextBuffer ret = new TextBuffer();
		TextBuffer text = new TextBuffer();
		text.setText("Starting to save all ");
		text
				.append(saveFlags == 1 ? "public"
						: (saveFlags == 2 ? "secret"
								: "public and secret"));

		text.append(" keys to \"");
		text.append(fileName);
		text.append("\"");
		this.logMessage(text.getText());
		this.serializeKeys(saveFlags, ret);
		FileOutputStream os = null;

		try {
			os = new FileOutputStream(fileName);
			// The whole serialized keyring is built in memory first and written with one call.
			os.write(ret.getBytes());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// A failure to close is ignored, so any earlier write exception is the one
					// that propagates.
					;
				}
			}

		}

	}

	private void serializeKeys(int saveFlags, TextBuffer ret) {
		Vector blocks = new Vector();
		TextBuffer tmp = new TextBuffer();

		for (int i = 0; i < this.keys.size(); ++i) {
			PgpKeyEntry key = (PgpKeyEntry) this.keys.get(i);
			tmp.setText("Saving key: ");
			key.writeKeyIdentity(tmp);
			this.logMessage(tmp.getText());
			// Flag bits are tested separately. With flag 3, each key contributes its public block
			// followed by its secret block, and listeners hear of each half even when the key
			// lacks it.
			if ((saveFlags & 1) != 0) {
				this.notifyKeyChanged(key, true, false);
				if (key.hasPublicKey()) {
					blocks.add(key.getPublicKey());
				}
			}

			if ((saveFlags & 2) != 0) {
				this.notifyKeyChanged(key, false, true);
				if (key.hasSecretKey()) {
					blocks.add(key.getSecretKey());
				}
			}
		}

		PgpKeyBlock.writeAll(blocks, ret);
	}

	private void parseKeyBlock(TextBuffer data) {
		if (data != null && data.length() > 0) {
			// Armor is detected from the first byte only.
			if (PgpUtil.isArmorStart(data.getBytes()[0])) {
				this.logStatus("Key file is ASCII armored, starting to decode");
				ArmorWriter aw = new ArmorWriter();
				TextBuffer tmp = new TextBuffer();

				// The loop ends only when data is empty, so each decodeArmor call must consume
				// input. The decoded bytes of every armored block are joined and then replace
				// data.
				while (data.length() > 0) {
					aw.decodeArmor(data, true);
					tmp.appendBytes(aw.getDecoded(), aw.getDecodedLength());
				}

				data.replaceWith(tmp);
			}

			Vector blocks = new Vector();
			this.logStatus("Starting to decode PGP keys");
			ParseErrorList errors = new ParseErrorList();
			PgpKeyBlock.parseAll(data.getBytes(), data.length(), blocks,
					this.verbose, errors);
			if (errors.size() > 0) {
				// Parse errors are reported as code 117, and only when a listener is set.
				for (int i = 0; i < errors.size() && this.listener != null; ++i) {
					this.listener.onError(117, errors.get(i));
				}
			}

			this.logStatus("Starting to combine public and secret keys");
			this.combineKeys(blocks);
		}

	}

	private void combineKeys(Vector blocks) {
		if (blocks != null && blocks.size() > 0) {
			TextBuffer tmp = new TextBuffer();

			for (int i = 0; i < blocks.size(); ++i) {
				PgpKeyBlock block = (PgpKeyBlock) blocks.get(i);
				PgpKeyEntry key = null;
				// Whether a new entry is created depends on the block kind; the revocation comment
				// covers the revocation case.
				if (block.isRevocation()) {
					// a revocation certificate always becomes an entry of its own
					this.logStatus("Found a revocation certification");
					key = new PgpKeyEntry();
					this.keys.add(key);
					key.setPublicKey(block);
				} else {
					tmp.clear();
					block.writeKeyIdentity(tmp);
					// The lookup goes through findKey, so an entry whose user id or key id matches
					// this identity gets the block. If none matches, a new entry is appended
					// first.
					key = this.findKey(tmp.getText());
					if (key == null) {
						key = new PgpKeyEntry();
						this.keys.add(key);
					}

					if (block.isSecretKey()) {
						key.setSecretKey(block);
						this.notifyKeyChanged(key, false, true);
					} else {
						key.setPublicKey(block);
						this.notifyKeyChanged(key, true, false);
					}
				}
			}

		}
	}

	/**
	 * Looks up the existing entry by the text writeFingerprintHex gives (the fingerprint, or the
	 * revoked key's id for a revocation certificate). A revoked key with no existing match throws
	 * 114. A non-revoked key with no match is appended.
	 */
	private void mergeKey(PgpKeyEntry key, TextBuffer id) {
		TextBuffer text = new TextBuffer();
		key.writeFingerprintHex(text);
		PgpKeyEntry existingKey = this.findKey(text.getText());
		int changeFlags;
		if (existingKey != null) {
			if (key.isRevoked()) {
				existingKey.mergeRevocation(key);
			} else {
				// Bit 1 marks a replaced public key and bit 2 a replaced secret key. A key with
				// both halves passes 3 to linkKeys.
				changeFlags = 0;
				if (key.hasPublicKey()) {
					changeFlags |= 1;
					existingKey.setPublicKey(key.getPublicKey());
				}

				if (key.hasSecretKey()) {
					changeFlags |= 2;
					existingKey.setSecretKey(key.getSecretKey());
				}

				existingKey.linkKeys(changeFlags);
			}
		} else if (key.isRevoked()) {
			throw new PgpException(114, "Cannot find the key to revoke.");
		} else {
			this.keys.add(key);
		}

	}

	private void logMessage(String message) {
		if (this.listener != null) {
			this.listener.onMessage(message);
		}

	}

	private void logStatus(String status) {
		if (this.listener != null) {
			this.listener.onStatus(status);
		}

	}

	private void notifyKeyChanged(PgpKeyEntry key, boolean publicKeyChanged,
			boolean secretKeyChanged) {
		if (this.listener != null) {
			this.listener.onKeyChanged(key, publicKeyChanged, secretKeyChanged);
		}

	}

	PgpKeyEntry findKey(String keyid) {
		TextBuffer text = new TextBuffer();
		text.setText("Trying find key \"");
		text.append(keyid);
		text.append("\"");
		this.logMessage(text.getText());
		if (this.keys != null && this.keys.size() > 0) {
			// An empty id is treated as the wildcard, and the wildcard returns the first entry.
			if (PgpUtil.isEmptyString(keyid)) {
				keyid = "*";
			}

			text = new TextBuffer();
			text.setText(keyid);
			if (text.matches("*")) {
				return (PgpKeyEntry) this.keys.get(0);
			} else {
				for (int i = 0; i < this.keys.size(); ++i) {
					PgpKeyEntry key = (PgpKeyEntry) this.keys.get(i);
					// A user id or key id match both count, and the first entry in list order
					// wins. An empty list returns null without logging a status.
					if (key.containsUserId(keyid) || key.containsKeyId(keyid)) {
						this.logStatus("Key is found");
						return key;
					}
				}

				this.logStatus("Cannot find specified key");
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		// The shared buffer is cleared first, so repeated calls do not accumulate text.
		this.log.clear();

		for (int i = 0; i < this.keys.size(); ++i) {
			PgpKeyEntry key = (PgpKeyEntry) this.keys.get(i);
			this.log.append(key.toString());
		}

		return this.log.getText();
	}
}
