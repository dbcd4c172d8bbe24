/*
 * Holds one Huffman code in two roles. Encoding: fill freqs, call buildTree for the lengths and
 * buildCodes for the codes, then setOutput and writeSymbol for each symbol. A block's lengths are
 * first counted into a CodeLengthTree with countLengths and then written with writeLengths; both
 * go through runLengths, so the two passes produce the same symbol sequence. Decoding: the lengths
 * constructor builds lengthCounts and sortedSymbols, which getSymbol walks one bit at a time.
 */
package DormeTo;

import java.util.Arrays;

/**
 * A canonical Huffman code (RFC 1951 3.2.2). The encoder side counts freqs, builds lengths of at
 * most maxBits and writes bit-reversed codes; the decoder side is made from lengths and reads
 * symbols from an InputBitBuffer.
 */
class HuffmanTree {
	short[] freqs;
	byte[] lengths;
	int[] codes;
	/**
	 * The longest code length allowed; the decoding constructor fixes it at 15, the largest length
	 * those arrays hold.
	 */
	int maxBits;
	private BitWriter output;
	// decoder: number of codes per length, and the symbols in code order
	private int[] lengthCounts;
	private int[] sortedSymbols;

	public HuffmanTree(int numSymbols, int maxBits) {
		freqs = new short[numSymbols];
		lengths = new byte[numSymbols];
		codes = new int[numSymbols];
		this.maxBits = maxBits;
	}

	/** A decoding tree over the given code lengths (0 = symbol unused). */
	public HuffmanTree(byte[] lengths) {
		this(lengths.length, 15);
		// The caller's array itself replaces the one allocated above; it is not copied.
		this.lengths = lengths;
		lengthCounts = new int[16];
		for (byte l : lengths)
			lengthCounts[l]++;
		// Unused symbols were counted under length 0. Clearing that count keeps them out of the
		// code space.
		lengthCounts[0] = 0;
		int[] offsets = new int[16];
		// offsets[l] becomes the first index in sortedSymbols for length l; offsets[15] is filled
		// from l = 14, so all lengths 1 to 15 are covered.
		for (int l = 1; l < 15; l++)
			offsets[l + 1] = offsets[l] + lengthCounts[l];
		sortedSymbols = new int[lengths.length];
		// Within each length, symbols go in ascending order, the same order in which canonical
		// codes are handed out.
		for (int s = 0; s < lengths.length; s++)
			if (lengths[s] != 0)
				sortedSymbols[offsets[lengths[s]]++] = s;
	}

	/** The fixed literal/length code: 8, 9, 7 and 8 bits for 0-143, 144-255, 256-279, 280-287. */
	public static HuffmanTree defaultLiteralTree() {
		byte[] l = new byte[288];
		Arrays.fill(l, 0, 144, (byte) 8);
		Arrays.fill(l, 144, 256, (byte) 9);
		Arrays.fill(l, 256, 280, (byte) 7);
		Arrays.fill(l, 280, 288, (byte) 8);
		return new HuffmanTree(l);
	}

	public static HuffmanTree defaultDistanceTree() {
		byte[] l = new byte[30];
		Arrays.fill(l, (byte) 5);
		return new HuffmanTree(l);
	}

	/** Reads one symbol; returns -1, consuming nothing, while too few bits are buffered. */
	public int getSymbol(InputBitBuffer input) {
		// code gathers the bits read so far, most significant first. first is the first canonical
		// code of length len, and index is where that code's symbol sits in sortedSymbols.
		int code = 0, first = 0, index = 0;
		for (int len = 1; len <= maxBits; len++) {
			// Each peek asks for one more bit. Peeked bytes stay in the bit buffer, so returning
			// -1 here loses nothing.
			int bits = input.peekBits(len);
			if (bits < 0)
				return -1;
			code |= (bits >>> (len - 1)) & 1;
			int count = lengthCounts[len];
			// Example with the fixed literal tree: lengths 1-6 are empty, so at length 7 first is
			// 0 and codes 0-23 give symbols 256-279. Code 24 fails, so index becomes 24 and first
			// becomes 48; the 8-bit code 00110000 (48) then gives sortedSymbols[24], which is
			// symbol 0.
			if (code - first < count) {
				input.dropBits(len);
				return sortedSymbols[index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		// No length up to maxBits matched, so the bits are not a code of this tree.
		throw new ProtocolException(101, "Invalid Huffman code.");
	}

	/** Code lengths from freqs, none longer than maxBits. */
	public void buildTree() {
		int n = freqs.length, used = 0;
		for (short f : freqs)
			if (f != 0)
				used++;
		Arrays.fill(lengths, (byte) 0);
		if (used < 2) {
			// The heap needs two symbols; one or none get two 1-bit codes, so the code is complete.
			int s = 0;
			// Scanning downward keeps the lowest used index, or 0 when none is used. If only
			// symbol 5 is used, lengths[5] and lengths[0] both become 1.
			for (int i = n - 1; i >= 0; i--)
				if (freqs[i] != 0)
					s = i;
			lengths[s] = 1;
			lengths[s == 0 ? 1 : 0] = 1;
			return;
		}
		HuffmanHeap heap = new HuffmanHeap(freqs, n);
		// Repeatedly merges the two lightest nodes until one root remains; a symbol's depth in
		// that tree is its code length before any limit is applied.
		while (heap.size > 1) {
			HeapNode a = heap.extractMin(), b = heap.extractMin();
			HeapNode node = new HeapNode(a.weight + b.weight, -1);
			node.left = a;
			node.right = b;
			heap.insert(node);
		}
		int[] depth = new int[n];
		setDepth(heap.extractMin(), 0, depth);

		// Lengths over maxBits are cut to maxBits; codes then move longer until the Kraft sum
		// fits and shorter until the code is complete again.
		int[] count = new int[maxBits + 1];
		Integer[] order = new Integer[used];
		used = 0;
		for (int s = 0; s < n; s++)
			if (freqs[s] != 0) {
				order[used++] = s;
				count[Math.min(depth[s], maxBits)]++;
			}
		// sum is the Kraft sum scaled by 2^maxBits, so a complete code has sum == room. Example
		// with maxBits 3 and depths 1, 2, 3, 4, 4: the counts become 1, 1, 3 for lengths 1, 2, 3,
		// and sum is 4 + 2 + 3 = 9.
		int room = 1 << maxBits, sum = 0;
		for (int l = 1; l <= maxBits; l++)
			sum += count[l] << (maxBits - l);
		while (sum > room) {
			// Moving one code from the longest length below maxBits one level deeper lowers sum by
			// 2^(maxBits-l-1). In the example, the 2-bit code becomes 3-bit, sum drops to 8, and
			// the lengths become 1, 3, 3, 3, 3.
			int l = maxBits - 1;
			while (count[l] == 0)
				l--;
			count[l]--;
			count[l + 1]++;
			sum -= 1 << (maxBits - l - 1);
		}
		while (sum < room) {
			// Shortening a code at the longest used length l adds 2^(maxBits-l). sum and room are
			// both multiples of that step, so this loop never passes room.
			int l = maxBits;
			while (count[l] == 0)
				l--;
			count[l]--;
			count[l - 1]++;
			sum += 1 << (maxBits - l);
		}
		// The deepest symbols take the longest lengths.
		Arrays.sort(order, (a, b) -> depth[a] - depth[b]);
		// Arrays.sort on objects is stable, so symbols of equal depth keep ascending order.
		// Lengths are then handed out shortest first along that order.
		int l = 1;
		for (int s : order) {
			while (count[l] == 0)
				l++;
			lengths[s] = (byte) l;
			count[l]--;
		}
	}

	private static void setDepth(HeapNode node, int depth, int[] depths) {
		if (node.symbol >= 0) {
			depths[node.symbol] = depth;
		} else {
			setDepth(node.left, depth + 1, depths);
			setDepth(node.right, depth + 1, depths);
		}
	}

	/** Canonical codes from the lengths, bit-reversed for LSB-first output. */
	public void buildCodes() {
		int[] count = new int[maxBits + 1];
		int[] next = new int[maxBits + 1];
		for (byte l : lengths)
			count[l]++;
		count[0] = 0;
		int code = 0;
		// next[l], the first code of length l, is the previous length's first code plus that
		// length's count, doubled.
		for (int l = 1; l <= maxBits; l++)
			next[l] = code = (code + count[l - 1]) << 1;
		for (int s = 0; s < lengths.length; s++) {
			int len = lengths[s];
			if (len == 0)
				continue;
			// Codes of one length are consecutive in symbol order. The loop reverses the len bits:
			// fixed-tree literal 0, code 00110000, is stored as 00001100, which is 12.
			int c = next[len]++, r = 0;
			for (int i = 0; i < len; i++, c >>= 1)
				r = (r << 1) | (c & 1);
			codes[s] = r;
		}
	}

	/** Lengths sent in the block header: up to the last used one, at least 257 literal/length codes. */
	public int getCodeCount() {
		// Trailing unused lengths are not sent. The minimum is 257 for an alphabet over 256
		// symbols and 1 otherwise, so an all-zero distance tree still sends one length.
		int c = lengths.length;
		while (c > 0 && lengths[c - 1] == 0)
			c--;
		return Math.max(c, lengths.length > 256 ? 257 : 1);
	}

	public void countLengths(CodeLengthTree t) {
		runLengths(null, t);
	}

	public void writeLengths(BitWriter w, CodeLengthTree t) {
		runLengths(w, t);
	}

	/**
	 * Run-length codes the lengths with 0-15, 16 (previous length 3-6 times), 17 (3-10 zeros) and
	 * 18 (11-138 zeros); counts the symbols into t, or writes them with t's codes when w is set.
	 */
	private void runLengths(BitWriter w, CodeLengthTree t) {
		int n = getCodeCount();
		for (int i = 0; i < n;) {
			// A run covers equal lengths and never reaches past n.
			int len = lengths[i], run = 1;
			while (i + run < n && lengths[i + run] == len)
				run++;
			i += run;
			if (len == 0) {
				// Zero runs go out 138 at a time with 18: 150 zeros give 18 with extra 127, then
				// the remaining 12 give 18 with extra 1. A remainder of 3-10 takes one 17, and 1-2
				// zeros fall through as plain 0 symbols.
				for (int r; run >= 11; run -= r)
					emit(w, t, 18, (r = Math.min(run, 138)) - 11, 7);
				if (run >= 3) {
					emit(w, t, 17, run - 3, 3);
					run = 0;
				}
			} else {
				// A non-zero run sends the length once, then repeats it with 16, up to 6 at a
				// time. Eight 5s give 5, 16 with extra 3, and a single 5.
				emit(w, t, len, 0, 0);
				run--;
				for (int r; run >= 3; run -= r)
					emit(w, t, 16, (r = Math.min(run, 6)) - 3, 2);
			}
			for (; run > 0; run--)
				emit(w, t, len, 0, 0);
		}
	}

	private static void emit(BitWriter w, CodeLengthTree t, int symbol, int extra, int extraBits) {
		// The counting pass only adds to t.freqs, so t's codes can be built from those counts
		// before the writing pass.
		if (w == null) {
			t.freqs[symbol]++;
		} else {
			// Each symbol's code from t is followed by its repeat count in extraBits bits; plain
			// lengths pass 0 bits.
			t.setOutput(w);
			t.writeSymbol(symbol);
			w.writeBits(extra, extraBits);
		}
	}

	public void setOutput(BitWriter output) {
		this.output = output;
	}

	public void writeSymbol(int symbol) {
		// Needs buildCodes and setOutput first. The stored code is already reversed, so it is
		// written as-is in lengths[symbol] bits.
		output.writeBits(codes[symbol], lengths[symbol]);
	}
}
