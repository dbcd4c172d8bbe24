/*
 * Contract for block modes that turn a range of input bytes into output bytes.
 */
package DormeTo;

/** Encrypts or decrypts bytes (a block mode over a cipher). */
public interface CryptoTransform {
	int processBytes(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;
}
