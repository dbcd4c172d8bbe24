/*
 * Compresses bytes in the deflate style. deflate() copies input into a sliding window, compress()
 * picks a literal or a back-reference at each position, and DeflateEncoder gathers these into
 * blocks that BitWriter buffers until deflate or drain takes them. Call setInput, then deflate
 * until needsInput; optionally flush; then finish and drain until isFinished.
 */
package DormeTo;

import java.util.Arrays;

/**
 * LZ77 match finder over a 32 KB window with hash chains. It hands literals and matches to
 * DeflateEncoder, which writes a block when its buffer is full, on flush and on finish.
 */
class DeflateCompressor implements Compressor {
	/**
	 * MIN_LOOKAHEAD, 262, leaves room ahead for a longest match plus the three bytes insert
	 * hashes, so matching never reads bytes that have not arrived.
	 */
	private static final int WSIZE = 32768, WMASK = WSIZE - 1, MIN_MATCH = 3, MAX_MATCH = 258,
			MIN_LOOKAHEAD = MAX_MATCH + MIN_MATCH + 1, HASH_MASK = 32767;
	// chain entries searched per level; level 0 finds no matches
	private static final int[] CHAIN = { 0, 4, 8, 16, 32, 64, 128, 256, 1024, 4096 };

	private final DeflateEncoder encoder = new DeflateEncoder();
	private final BitWriter out = new BitWriter();
	/**
	 * Twice the distance range: after a slide strStart stays in the upper half, so a match up to
	 * WSIZE back is still in the array.
	 */
	private final byte[] window = new byte[2 * WSIZE];
	/**
	 * head[h] is the latest window position whose three bytes hash to h, or -1.
	 */
	private final int[] head = new int[HASH_MASK + 1];
	/**
	 * prev[p & WMASK] links position p to the earlier position with the same hash; these links
	 * form the chain compress() walks.
	 */
	private final int[] prev = new int[WSIZE];
	/**
	 * Window index of the next byte to encode; lookahead counts the bytes from there that are not
	 * yet encoded.
	 */
	private int strStart;
	private int lookahead;
	private byte[] input;
	private int inputOff;
	private int inputLen;
	private int level = 6;
	private boolean finished;

	public DeflateCompressor() {
		// -1 marks an empty chain; 0 is a valid window position, so it cannot serve as the marker.
		Arrays.fill(head, -1);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setInput(byte[] buf, int off, int len) {
		input = buf;
		inputOff = off;
		inputLen = len;
	}

	public boolean needsInput() {
		return inputLen == 0;
	}

	public int deflate(byte[] buf, int off, int len) {
		while (inputLen > 0) {
			// compress(false) leaves fewer than MIN_LOOKAHEAD bytes pending, so when the window is
			// full strStart is well above WSIZE and stays non-negative after the slide.
			if (strStart + lookahead == window.length)
				slide();
			// Copies as much input as fits after the pending bytes; the loop repeats until all the
			// input is in.
			int n = Math.min(inputLen, window.length - strStart - lookahead);
			System.arraycopy(input, inputOff, window, strStart + lookahead, n);
			inputOff += n;
			inputLen -= n;
			lookahead += n;
			compress(false);
		}
		// Returns only the output ready so far; up to 261 input bytes may still wait in the window
		// for flush or finish.
		return out.take(buf, off, len);
	}

	public void finish() {
		// Encodes everything pending, then writes a last block even when the encoder is empty, so
		// the stream always ends.
		compress(true);
		writeBlock(true);
		// Pads to a whole byte so the final bits can be taken.
		out.alignToByte();
		finished = true;
	}

	public boolean isFinished() {
		// Finished only once finish() has run and every pending byte has been taken.
		return finished && out.getPending() == 0;
	}

	public void flush() {
		// All pending bytes, including those held back for lookahead, are encoded before the flush
		// point.
		compress(true);
		writeBlock(false);
		// an empty stored block brings the output to a byte boundary
		out.writeBits(0, 3);
		out.alignToByte();
		// LEN 0 and its complement 0xffff complete a stored block that has no data bytes.
		out.writeBits(0, 16);
		out.writeBits(0xffff, 16);
	}

	public boolean isFlushed() {
		return out.getPending() == 0;
	}

	public int drain(byte[] buf, int off, int len) {
		return out.take(buf, off, len);
	}

	private void writeBlock(boolean last) {
		// An empty block that is not last is skipped; the last block is always written to end the
		// stream.
		if (encoder.count > 0 || last) {
			encoder.writeBlock(out, last);
			encoder.reset();
		}
	}

	/** Matches the window's lookahead, keeping MIN_LOOKAHEAD bytes back unless all is set. */
	private void compress(boolean all) {
		// Without all, matching waits while fewer than MIN_LOOKAHEAD bytes remain, because more
		// input could lengthen the best match.
		while (lookahead >= (all ? 1 : MIN_LOOKAHEAD)) {
			int s = strStart, best = 0, dist = 0;
			// Fewer than three bytes can be neither hashed nor matched, so they become literals.
			if (lookahead >= MIN_MATCH) {
				int max = Math.min(MAX_MATCH, lookahead);
				// insert registers s and returns the most recent earlier position with the same
				// hash, where the chain walk starts.
				int cur = insert(s);
				// The walk stops at the chain limit, at -1, or at a position WSIZE or more back;
				// level must be 0 to 9 because it indexes CHAIN.
				for (int chain = CHAIN[level]; cur >= 0 && s - cur < WSIZE && chain > 0; chain--, cur = prev[cur & WMASK]) {
					int len = 0;
					// Both indexes stay inside the window because cur < s and max ≤ lookahead; a
					// hash collision just gives a short or empty match.
					while (len < max && window[cur + len] == window[s + len])
						len++;
					// Only a strictly longer match replaces best, so among equal lengths the
					// nearest position, found first, wins.
					if (len > best) {
						best = len;
						dist = s - cur;
						if (len == max)
							break;
					}
				}
			}
			boolean full;
			if (best >= MIN_MATCH) {
				full = encoder.addMatch(best, dist);
				// Positions inside the match are hashed too, so later matches can refer to them;
				// the last two pending bytes are skipped because insert reads three. Example: best
				// 5 with lookahead 6 inserts s+1, s+2 and s+3.
				for (int i = 1; i < best && lookahead - i >= MIN_MATCH; i++)
					insert(s + i);
				strStart += best;
				lookahead -= best;
			} else {
				full = encoder.addLiteral(window[s] & 0xff);
				strStart++;
				lookahead--;
			}
			// When the encoder reports a full buffer, the block is written and the encoder reset
			// at once.
			if (full)
				writeBlock(false);
		}
	}

	/** Puts position s at the head of its hash chain; returns the position it replaced, or -1. */
	private int insert(int s) {
		// Three bytes shifted by 10, 5 and 0 are XORed and masked to 15 bits, the size of head.
		int h = (((window[s] & 0xff) << 10) ^ ((window[s + 1] & 0xff) << 5) ^ (window[s + 2] & 0xff)) & HASH_MASK;
		int p = head[h];
		prev[s & WMASK] = p;
		head[h] = s;
		return p;
	}

	/** Drops the older half of the window once it is full. */
	private void slide() {
		System.arraycopy(window, WSIZE, window, 0, WSIZE);
		strStart -= WSIZE;
		for (int i = 0; i < head.length; i++)
			head[i] = head[i] >= WSIZE ? head[i] - WSIZE : -1;
		for (int i = 0; i < WSIZE; i++)
			prev[i] = prev[i] >= WSIZE ? prev[i] - WSIZE : -1;
	}
}
