/*
 * Base for key containers that hold a private key, a public key and a size, defaulting to null,
 * null and 0. Subclasses report a key type, and getKeyFactory obtains the JCA KeyFactory they
 * need.
 */
package DormeTo;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyHolder {
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected int keySize = 0;

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public abstract int getKeyType();

    protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
        // A null or empty provider uses the default provider search. Otherwise only the named
        // provider is asked, and an unknown algorithm or provider makes KeyFactory.getInstance
        // throw.
        if (provider != null && provider.length() > 0) {
            return KeyFactory.getInstance(algorithm, provider);
        } else {
            return KeyFactory.getInstance(algorithm);
        }
    }
}
