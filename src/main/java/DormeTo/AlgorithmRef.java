/*
 * Immutable holder of two lengths fixed at construction; nothing here checks their range.
 */
package DormeTo;

/** Key and salt lengths of an algorithm, in bytes. */
class AlgorithmRef {
	private final int keyLength;
	private final int saltLength;

	AlgorithmRef(int keyLength, int saltLength) {
		this.keyLength = keyLength;
		this.saltLength = saltLength;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public int getSaltLength() {
		return saltLength;
	}
}
