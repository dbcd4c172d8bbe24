/*
 * Lets a caller supply or change the passphrase through a one-element array.
 */
package DormeTo;

/**
 * Asked for the passphrase before a secret key is unlocked. passInOut[0] holds the stored
 * passphrase on entry; what is left there is used.
 */
public interface PassphraseCallback {
	void requestPassphrase(String keyIdentity, String keyIdText, String[] passInOut);
}
