/*
 * Routes byte ranges to block cipher routines that subclasses supply, selected by the integer
 * mode. processBytes checks array bounds, then sends the data either whole to processStream or,
 * after trimming it to whole blocks for most modes, to dispatchMode. dispatchMode picks one
 * abstract routine per mode. For mode 5 it calls bufferPartial instead, which holds back a tail of
 * up to two blocks in pendingBuffer across calls and passes the earlier whole blocks to
 * processEcb. Subclasses share the IV copy, the one-block outputBuffer and the pending state.
 */
package DormeTo;

abstract class BlockCipherMode implements BlockProcessor {
    protected boolean initialized = false;
    protected boolean finished = false;
    protected int blockSize = 0;
    protected int keyBits = 0;
    protected byte[] outputBuffer = null;
    protected byte[] iv = null;
    /**
     * Defaults to 2, which dispatchMode sends to processCbc; the constructor always overwrites it.
     */
    protected int mode = 2;
    protected int padding = 1;
    protected boolean streamMode = false;
    protected byte[] pendingBuffer = null;
    protected int pendingLength = 0;
    /**
     * Only read for mode 3: 0 or a full block in bits selects processCfb, 8 selects processOfb,
     * and any other value throws. The constructor resets it to 0.
     */
    protected int feedbackBits = 0;

    protected BlockCipherMode(byte[] iv, int blockSize, int keyBits, int mode, int padding) {
        this.blockSize = blockSize;
        this.keyBits = keyBits;
        this.mode = mode;
        this.padding = padding;
        // Cloned, so later changes to the caller's array do not reach this instance; a null IV
        // stays null.
        this.iv = iv != null ? iv.clone() : null;
        // Sized so bufferPartial's leftover, which never exceeds 2 * blockSize, always fits.
        this.outputBuffer = new byte[this.blockSize];
        this.pendingBuffer = new byte[this.blockSize * 2];
        this.pendingLength = 0;
        this.feedbackBits = 0;
    }

    public int processBytes(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
        // The output check reuses the input length, so output needs room for the whole input
        // region even when the length is later rounded down. Mode 5 can write up to a block
        // more, from the bytes it held back.
        if (inputOffset + length > input.length) {
            throw new Exception("Input offset and length combination goes beyond bounds of array.");
        } else if (outputOffset + length > output.length) {
            throw new Exception("Output offset and length combination goes beyond bounds of array.");
        } else if (this.streamMode) {
            this.processStream(input, inputOffset, length, output, outputOffset);
            return length;
        } else {
            // Block modes only process whole blocks
            if (this.mode != 4 && this.mode != 3 && this.mode != 5) {
                // Modes 3 and 4 keep any length, and mode 5 buffers it. Other modes drop a trailing
                // partial block: blockSize 8 and length 20 give 16.
                length = length / this.blockSize * this.blockSize;
            }

            // The result is the count of output bytes; for mode 5 it can differ from the input
            // length.
            return this.dispatchMode(input, inputOffset, length, output, outputOffset);
        }
    }

    /**
     * A mode value not handled below processes nothing but still returns length.
     */
    public int dispatchMode(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
        if (this.mode == 2) {
            this.processCbc(input, inputOffset, length, output, outputOffset);
        } else if (this.mode == 1) {
            this.processEcb(input, inputOffset, length, output, outputOffset);
        } else if (this.mode == 3) {
            // With blockSize 8, feedbackBits 0 or 64 goes to processCfb, 8 goes to processOfb, and
            // 16 throws.
            if (this.feedbackBits != 0 && this.feedbackBits != this.blockSize * 8) {
                if (this.feedbackBits != 8) {
                    throw new Exception(this.feedbackBits + "-bit OFB is not supported.");
                }

                this.processOfb(input, inputOffset, length, output, outputOffset);
            } else {
                this.processCfb(input, inputOffset, length, output, outputOffset);
            }
        } else if (this.mode == 4) {
            this.processCtr(input, inputOffset, length, output, outputOffset);
        } else if (this.mode == 5) {
            return this.bufferPartial(input, inputOffset, length, output, outputOffset);
        }

        return length;
    }

    /**
     * Returns the number of bytes written, which is always a whole number of blocks.
     */
    protected int bufferPartial(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
        // Keeps up to two blocks pending and processes everything before them
        int processed;
        // Steps in whole blocks until at most two blocks remain. With blockSize 8, pendingLength
        // 10 and length 20 (30 bytes in all), the loop passes 0 and 8 and stops at 16, leaving 14
        // bytes pending.
        for(processed = 0; this.pendingLength + length - processed > 2 * this.blockSize; processed += this.blockSize) {
        }

        if (processed > 0) {
            // Held bytes come first, so processEcb sees the data in the order it arrived.
            byte[] combined = new byte[this.pendingLength + length];
            System.arraycopy(this.pendingBuffer, 0, combined, 0, this.pendingLength);
            System.arraycopy(input, inputOffset, combined, this.pendingLength, length);
            this.processEcb(combined, 0, processed, output, outputOffset);
            this.pendingLength = combined.length - processed;
            // The leftover moves to the start of pendingBuffer, so the next call appends after
            // pendingLength.
            System.arraycopy(combined, processed, this.pendingBuffer, 0, this.pendingLength);
        } else {
            // Nothing is written yet; the whole input joins the pending bytes.
            System.arraycopy(input, inputOffset, this.pendingBuffer, this.pendingLength, length);
            this.pendingLength += length;
        }

        return processed;
    }

    protected abstract void processCbc(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    protected abstract void processEcb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    protected abstract void processCfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    protected abstract void processOfb(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    protected abstract void processCtr(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

    protected abstract void processStream(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;
}
