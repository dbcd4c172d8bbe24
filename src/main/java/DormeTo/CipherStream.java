/*
 * The input range is copied at construction, so later changes to inputData do not reach it;
 * process calls writeBuffer once and returns data as it then stands.
 */
package DormeTo;

import java.util.Arrays;

/** Holds inputData[start, start + size); process runs the subclass's writeBuffer over it. */
abstract class CipherStream {
	protected byte[] data;
	protected boolean ready, inputEnabled, outputEnabled;

	// blockSize and keyBits do not apply to a stream cipher.
	CipherStream(byte[] inputData, int blockSize, int keyBits, int start, int size) {
		// A negative start, or one past the end, throws; a range running past the end is padded
		// with zeros.
		data = Arrays.copyOfRange(inputData, start, start + size);
	}

	protected abstract void writeBuffer() throws Exception;

	public byte[] process() throws Exception {
		writeBuffer();
		return data;
	}
}
