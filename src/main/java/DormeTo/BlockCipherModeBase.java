/*
 * The process methods move data one block at a time through outputBuffer, calling applyKeySchedule
 * on each block; chain carries the state between blocks and between calls. ECB and CBC need length
 * to be a whole number of blocks, because each step copies a full blockSize. CFB and CTR work byte
 * by byte and resume mid-block through pos, so a stream can arrive in pieces of any size. OFB and
 * plain stream processing always throw.
 */
package DormeTo;

import java.util.Arrays;

/**
 * The block-mode engine under every cipher class; HookedBlockCipherBase, CipherStreamBase,
 * BlockCipherBase, BlockCipherBase2 and DesCipherBase are it under other hooks. Each block is put
 * in outputBuffer (also named block and buffer) and run through the cipher's applyKeySchedule in
 * place.
 *
 * Direction, settled here once: the cipher classes run their inverse block when given mode 3 or 4,
 * so 3 and 4 are the decrypting sides of ECB (1) and CBC (2). The cipher reads the mode it was
 * given (the mode field here); BlockCipherMode dispatches on the chaining mode. CipherEncryptor and
 * CipherDecryptor take their direction from their class, so for them 3 and 4 stay CFB and CTR.
 */
abstract class BlockCipherModeBase extends BlockCipherMode {
	/**
	 * Keeps the caller's mode, 3 and 4 included, for the cipher to read; only the superclass
	 * receives the mapped chaining mode.
	 */
	protected int mode;
	protected int cipherMode;
	protected boolean decrypting;
	protected byte[] block;
	protected byte[] buffer;
	protected boolean blockCipher, usesIv, keyReady, blockReady, canEncrypt, canDecrypt, keyInitialized, ivInitialized, hasKey, hasIv;
	/**
	 * The CBC previous-ciphertext block, the CFB feedback register or the CTR counter, depending
	 * on the mode in use.
	 */
	private byte[] chain;

	protected BlockCipherModeBase(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
		// Modes 3 and 4 reach the superclass as 1 and 2, so mode 4 dispatches to CBC with
		// decrypting set.
		super(iv, blockSize, keyBits, mode == 3 || mode == 4 ? mode - 2 : mode, padding);
		this.mode = this.cipherMode = mode;
		this.decrypting = mode == 3 || mode == 4;
		this.block = this.buffer = this.outputBuffer;
		// Starts as a copy of the IV, or as all zeros when there is none, so changing chain never
		// alters iv.
		this.chain = this.iv != null ? this.iv.clone() : new byte[blockSize];
	}

	protected abstract void applyKeySchedule() throws Exception;

	@Override
	protected void processEcb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		for (int i = 0; i < length; i += blockSize) {
			System.arraycopy(input, inputOffset + i, outputBuffer, 0, blockSize);
			applyKeySchedule();
			System.arraycopy(outputBuffer, 0, output, outputOffset + i, blockSize);
		}
	}

	@Override
	protected void processCbc(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		for (int i = 0; i < length; i += blockSize) {
			// The input block is copied first, so on decryption it still serves as the next chain
			// value even when output is the same array as input.
			byte[] in = Arrays.copyOfRange(input, inputOffset + i, inputOffset + i + blockSize);
			for (int j = 0; j < blockSize; j++)
				outputBuffer[j] = decrypting ? in[j] : (byte) (in[j] ^ chain[j]);
			applyKeySchedule();
			for (int j = 0; j < blockSize; j++)
				output[outputOffset + i + j] = decrypting ? (byte) (outputBuffer[j] ^ chain[j]) : outputBuffer[j];
			// The next block is chained to the previous ciphertext, which is the input block when
			// decrypting and the block just written when encrypting.
			chain = decrypting ? in : Arrays.copyOfRange(output, outputOffset + i, outputOffset + i + blockSize);
		}
	}

	// Modes 3 (CFB) and 4 (CTR) are reached where the class gives the direction (CipherEncryptor,
	// CipherDecryptor): the forward block of chain makes the keystream both ways; pos runs on
	// across calls.
	private int pos;

	/**
	 * On each block boundary the engine encrypts chain into outputBuffer, then XORs one keystream
	 * byte per input byte. The XOR works the same in both directions, so only the feedback differs
	 * between encryption and decryption.
	 */
	private void keystream(byte[] input, int inputOffset, int length, byte[] output, int outputOffset, boolean ctr) throws Exception {
		for (int i = 0; i < length; i++) {
			if (pos == 0) {
				System.arraycopy(chain, 0, outputBuffer, 0, blockSize);
				boolean d = decrypting;
				// decrypting is forced off so the cipher runs its forward block even on the
				// decrypting side, then restored for the feedback choice below.
				decrypting = false;
				applyKeySchedule();
				decrypting = d;
				// Increments the counter as a big-endian number with carry, e.g. ...00 FF becomes
				// ...01 00.
				for (int j = blockSize - 1; ctr && j >= 0 && ++chain[j] == 0; j--) {
				}
			}
			byte in = input[inputOffset + i], out = (byte) (in ^ outputBuffer[pos]);
			output[outputOffset + i] = out;
			if (!ctr)
				chain[pos] = decrypting ? in : out;
			pos = (pos + 1) % blockSize;
		}
	}

	@Override
	protected void processCfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		keystream(input, inputOffset, length, output, outputOffset, false);
	}

	@Override
	protected void processOfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		throw new Exception("OFB is not supported.");
	}

	@Override
	protected void processCtr(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		keystream(input, inputOffset, length, output, outputOffset, true);
	}

	/**
	 * Always throws, like processOfb.
	 */
	@Override
	protected void processStream(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
		throw new Exception("Stream mode is not supported.");
	}
}
