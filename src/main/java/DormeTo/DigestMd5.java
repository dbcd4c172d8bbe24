/*
 * Runs a DIGEST-MD5 exchange on the JDK's SASL client. setChallenge stores each server challenge
 * decoded, and createResponse evaluates it and returns the answer in Base64. The SaslClient is
 * made on the first non-empty challenge and kept for the rest of the exchange; handle answers its
 * callbacks from the stored user and password.
 */
package DormeTo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.RealmChoiceCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL DIGEST-MD5 client steps on the JDK's SASL client; challenges and responses are Base64.
 * Step 1 (no challenge yet) keeps the credentials and answers null; step 2 answers the digest
 * challenge; step 3 checks the server's rspauth and answers "". The digest-uri host is the
 * challenge's realm (else "localhost").
 */
class DigestMd5 {
	private int mode;
	/**
	 * Empty until setChallenge; createResponse treats empty as the opening step.
	 */
	private byte[] challenge = SocketClient.EMPTY_BYTES;
	private String user = "";
	private String password = "";
	private String authzId;
	private SaslClient client;

	void setMode(int mode) {
		this.mode = mode;
	}

	void setChallenge(String challenge) {
		// Challenges arrive as Base64 text and are stored as decoded bytes.
		this.challenge = ByteUtil.decodeBase64(ByteUtil.toBytes(challenge));
	}

	String createResponse(String user, String password, String authzId) throws ProtocolException {
		this.user = user;
		this.password = password;
		this.authzId = authzId;
		// Dropping any earlier client makes new credentials start a fresh exchange.
		client = null;
		return createResponse();
	}

	String createResponse() throws ProtocolException {
		if (challenge.length == 0)
			return client == null ? null : "";
		try {
			if (client == null) {
				// The challenge text is searched only for its first quoted realm, which becomes
				// the server name.
				Matcher realm = Pattern.compile("realm=\"([^\"]*)\"").matcher(ByteUtil.toText(challenge));
				client = Sasl.createSaslClient(new String[] { "DIGEST-MD5" }, authzId, "ldap",
						realm.find() ? realm.group(1) : "localhost", null, this::handle);
			}
			byte[] response = client.evaluateChallenge(challenge);
			// A null answer from the client is sent as empty text.
			return response == null ? "" : ByteUtil.encodeBase64(response);
		} catch (SaslException e) {
			// Any SASL failure becomes a ProtocolException with code 336 that carries the SASL
			// message.
			throw new ProtocolException(336, "DIGEST-MD5 failed: " + e.getMessage());
		}
	}

	private void handle(Callback[] callbacks) {
		for (Callback c : callbacks) {
			if (c instanceof NameCallback)
				((NameCallback) c).setName(user);
			else if (c instanceof PasswordCallback)
				((PasswordCallback) c).setPassword(password.toCharArray());
			else if (c instanceof RealmCallback)
				((RealmCallback) c).setText(((RealmCallback) c).getDefaultText());
			else if (c instanceof RealmChoiceCallback)
				((RealmChoiceCallback) c).setSelectedIndex(0);
		}
	}
}
