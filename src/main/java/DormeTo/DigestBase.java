/*
 * Keyed hash base that keeps a cloned key; null clears the key.
 */
package DormeTo;

/** A keyed hash. */
public abstract class DigestBase extends Digest2 {
	protected byte[] key = null;

	public void setKey(byte[] key) throws CryptoException2 {
		this.key = key == null ? null : key.clone();
	}
}
