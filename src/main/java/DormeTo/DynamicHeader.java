/*
 * Parses a deflate dynamic block header in steps that can resume: the counts first, then the
 * code-length code lengths, then the literal and distance lengths with their run codes. The fields
 * keep the current step and position, so a call that runs out of input picks up where it stopped.
 * The tree builders are valid only after decode returns true.
 */
package DormeTo;

import java.util.Arrays;

/**
 * Reads the code tables at the start of a dynamic block. decode keeps its place and returns false
 * when it needs more input.
 */
class DynamicHeader {
	/**
	 * Order in which the header lists the code-length code lengths: entry i names the symbol that
	 * the i-th 3-bit value belongs to.
	 */
	private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	/**
	 * -1 until the 14 count bits are read, which marks the first step.
	 */
	private int literalCount = -1;
	private int distanceCount;
	private int codeLengthCount;
	private final byte[] codeLengths = new byte[19];
	private int index;
	private HuffmanTree codeLengthTree;
	private byte[] lengths;
	private int repeatSymbol = -1;

	public boolean decode(InputBitBuffer input) {
		if (literalCount < 0) {
			// Example: low five bits 29, next five 31 and top four 15 give 286 literal, 32
			// distance and 19 code-length codes.
			int h = input.readBits(14);
			// A negative value means the bits are not there yet; returning false lets the caller
			// supply more input and call again.
			if (h < 0)
				return false;
			literalCount = (h & 31) + 257;
			distanceCount = ((h >> 5) & 31) + 1;
			codeLengthCount = (h >> 10) + 4;
		}
		if (codeLengthTree == null) {
			for (; index < codeLengthCount; index++) {
				int l = input.readBits(3);
				if (l < 0)
					return false;
				// Symbols past codeLengthCount are never set and keep length 0.
				codeLengths[ORDER[index]] = (byte) l;
			}
			codeLengthTree = new HuffmanTree(codeLengths);
			// One array holds both alphabets, because a run may cross from literal lengths into
			// distance lengths.
			lengths = new byte[literalCount + distanceCount];
			index = 0;
		}
		while (index < lengths.length) {
			// repeatSymbol survives a return for more input, so the next call reads the extra bits
			// without decoding the symbol again.
			if (repeatSymbol < 0) {
				int symbol = codeLengthTree.getSymbol(input);
				if (symbol < 0)
					return false;
				if (symbol < 16) {
					lengths[index++] = (byte) symbol;
					continue;
				}
				repeatSymbol = symbol;
			}
			// 16 repeats the previous length 3-6 times, 17 and 18 give 3-10 and 11-138 zeros.
			int extraBits = repeatSymbol == 16 ? 2 : repeatSymbol == 17 ? 3 : 7;
			int extra = input.readBits(extraBits);
			if (extra < 0)
				return false;
			// Example: symbol 17 with extra 5 gives 8 zeros; symbol 18 with extra 0 gives 11.
			int count = extra + (repeatSymbol == 18 ? 11 : 3);
			// A 16 must have an earlier length to copy.
			if (repeatSymbol == 16 && index == 0)
				throw new ProtocolException(101, "Repeat with no previous length.");
			// A run may not go past the literal plus distance count.
			if (index + count > lengths.length)
				throw new ProtocolException(101, "Too many code lengths.");
			byte value = repeatSymbol == 16 ? lengths[index - 1] : 0;
			Arrays.fill(lengths, index, index + count, value);
			index += count;
			repeatSymbol = -1;
		}
		return true;
	}

	public HuffmanTree buildLiteralTree() {
		// The first literalCount lengths build the literal/length tree and the rest build the
		// distance tree.
		return new HuffmanTree(Arrays.copyOf(lengths, literalCount));
	}

	public HuffmanTree buildDistanceTree() {
		return new HuffmanTree(Arrays.copyOfRange(lengths, literalCount, lengths.length));
	}
}
