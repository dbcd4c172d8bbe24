/*
 * Incremental DEFLATE decompressor run as a resumable state machine. setInput feeds compressed
 * bytes into a bit buffer, and inflate alternates between copying decoded bytes out of a 32 KiB
 * output window and calling decode to advance one step. decode reads each block header and
 * dispatches to stored copying, the fixed Huffman codes, or a dynamic header that builds its own
 * code tables; decodeHuffman then turns literal and length/distance symbols into window writes. A
 * step that runs out of bits returns false with its progress saved in state, subState and the
 * match fields, so the next call after more input resumes at the same point.
 */
package DormeTo;

public class InflaterEngine
{

	/**
	 * Base match lengths for length symbols 257 to 285, indexed by symbol minus 257. Example:
	 * symbol 265 is index 8, giving base 11 plus one extra bit, so a length of 11 or 12.
	 */
	static protected int[] lengthBase = new int[29];
	static protected int[] lengthExtra = new int[29];
	/**
	 * Base distances and extra-bit counts for distance symbols 0 to 29. Only 30 of the 32 slots
	 * are filled, so the last two stay 0. Example: symbol 4 gives base 5 plus one extra bit, so a
	 * distance of 5 or 6.
	 */
	static protected int[] distanceBase = new int[32];
	static protected int[] distanceExtra = new int[32];
	
	/**
	 * An instance method that rewrites the shared static tables on every construction; it writes
	 * the same values each time.
	 */
	protected void initTables()
	{
		int i = 0;
		int p = 0;
		
		lengthBase[i++] = 3;
		lengthBase[i++] = 4;
		lengthBase[i++] = 5;
		lengthBase[i++] = 6;
		lengthBase[i++] = 7;
		lengthBase[i++] = 8;
		lengthBase[i++] = 9;
		lengthBase[i++] = 10;
		lengthBase[i++] = 11;
		lengthBase[i++] = 13;
		lengthBase[i++] = 15;
		lengthBase[i++] = 17;
		lengthBase[i++] = 19;
		lengthBase[i++] = 23;
		lengthBase[i++] = 27;
		lengthBase[i++] = 31;
		lengthBase[i++] = 35;
		lengthBase[i++] = 43;
		lengthBase[i++] = 51;
		lengthBase[i++] = 59;
		lengthBase[i++] = 67;
		lengthBase[i++] = 83;
		lengthBase[i++] = 99;
		lengthBase[i++] = 115;
		lengthBase[i++] = 131;
		lengthBase[i++] = 163;
		lengthBase[i++] = 195;
		lengthBase[i++] = 227;
		lengthBase[i++] = 258;

		p = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 0;
		lengthExtra[p++] = 1;
		lengthExtra[p++] = 1;
		lengthExtra[p++] = 1;
		lengthExtra[p++] = 1;
		lengthExtra[p++] = 2;
		lengthExtra[p++] = 2;
		lengthExtra[p++] = 2;
		lengthExtra[p++] = 2;
		lengthExtra[p++] = 3;
		lengthExtra[p++] = 3;
		lengthExtra[p++] = 3;
		lengthExtra[p++] = 3;
		lengthExtra[p++] = 4;
		lengthExtra[p++] = 4;
		lengthExtra[p++] = 4;
		lengthExtra[p++] = 4;
		lengthExtra[p++] = 5;
		lengthExtra[p++] = 5;
		lengthExtra[p++] = 5;
		lengthExtra[p++] = 5;
		lengthExtra[p++] = 0;

		p = 0;
		distanceBase[p++] = 1;
		distanceBase[p++] = 2;
		distanceBase[p++] = 3;
		distanceBase[p++] = 4;
		distanceBase[p++] = 5;
		distanceBase[p++] = 7;
		distanceBase[p++] = 9;
		distanceBase[p++] = 13;
		distanceBase[p++] = 17;
		distanceBase[p++] = 25;
		distanceBase[p++] = 33;
		distanceBase[p++] = 49;
		distanceBase[p++] = 65;
		distanceBase[p++] = 97;
		distanceBase[p++] = 129;
		distanceBase[p++] = 193;
		distanceBase[p++] = 257;
		distanceBase[p++] = 385;
		distanceBase[p++] = 513;
		distanceBase[p++] = 769;
		distanceBase[p++] = 1025;
		distanceBase[p++] = 1537;
		distanceBase[p++] = 2049;
		distanceBase[p++] = 3073;
		distanceBase[p++] = 4097;
		distanceBase[p++] = 6145;
		distanceBase[p++] = 8193;
		distanceBase[p++] = 12289;
		distanceBase[p++] = 16385;
		distanceBase[p++] = 24577;

		p = 0;
		distanceExtra[p++] = 0;
		distanceExtra[p++] = 0;
		distanceExtra[p++] = 0;
		distanceExtra[p++] = 0;
		distanceExtra[p++] = 1;
		distanceExtra[p++] = 1;
		distanceExtra[p++] = 2;
		distanceExtra[p++] = 2;
		distanceExtra[p++] = 3;
		distanceExtra[p++] = 3;
		distanceExtra[p++] = 4;
		distanceExtra[p++] = 4;
		distanceExtra[p++] = 5;
		distanceExtra[p++] = 5;
		distanceExtra[p++] = 6;
		distanceExtra[p++] = 6;
		distanceExtra[p++] = 7;
		distanceExtra[p++] = 7;
		distanceExtra[p++] = 8;
		distanceExtra[p++] = 8;
		distanceExtra[p++] = 9;
		distanceExtra[p++] = 9;
		distanceExtra[p++] = 10;
		distanceExtra[p++] = 10;
		distanceExtra[p++] = 11;
		distanceExtra[p++] = 11;
		distanceExtra[p++] = 12;
		distanceExtra[p++] = 12;
		distanceExtra[p++] = 13;
		distanceExtra[p++] = 13;
	}
	
	
	
	
	
	// block states (state) and Huffman decoding sub-states (subState)
	private static final int DECODE_HEADER = 0,
							 DECODE_STORED_LEN1 = 1,
							 DECODE_STORED_LEN2 = 2,
							 DECODE_STORED = 3,
							 DECODE_DYN_HEADER = 6,
							 FINISHED = 7,
							 DECODE_HUFFMAN = 8,
							 DECODE_HUFFMAN_LIT = 10,
							 DECODE_HUFFMAN_LENBITS = 11,
							 DECODE_HUFFMAN_DIST = 12,
							 DECODE_HUFFMAN_DISTBITS = 13;
	protected int state;

	
	
	int subState = 0;
	/**
	 * Kept in fields rather than locals, so a length or distance left half-read when input ran dry
	 * is finished on the next call.
	 */
	int extraBits = 0;
	int matchLength   = 0;
    int matchDistance = 0;
    int storedLength = 0;
	
	protected InputBitBuffer input;
	/**
	 * Taken from the low header bit of the current block but checked only when the next header
	 * would be read. So FINISHED is reached one decode call after the final block ends.
	 */
	private boolean lastBlock = false;
	protected OutputWindow window;
	/**
	 * totalIn counts every byte handed to setInput, whether or not it has been consumed; totalOut
	 * counts bytes copied out to inflate's callers.
	 */
	protected int totalIn;
	protected int totalOut;

	private DynamicHeader blockDecoder;
	
	
	private HuffmanTree literalTable;
	private HuffmanTree distanceTable;
	
	
	public InflaterEngine() {
		initTables();

		totalIn = 0;
		totalOut = 0;
		input = new InputBitBuffer();
		// A 32 KiB window covers the largest back-reference distance DEFLATE allows.
		window = new OutputWindow(0x8000);
		this.state = DECODE_HEADER;
	}


	public boolean isFinished() {
		// True only once the final block is fully decoded and the caller has taken every pending
		// byte.
		return (this.state == FINISHED) && (window.getAvailable() == 0);
	}

	public int getAvailableOutput() {
		return window.getAvailable();
	}

	public boolean needsInput() {
		return input.needsInput();
	}

	
	private boolean decodeHuffman() {
		int free = window.getFreeSpace();
		// 258 is the longest possible match, so while at least that much space is free, any single
		// literal or match fits.
		while (free >= 258) {
			int symbol;
			switch (subState) {
			case DECODE_HUFFMAN_LIT:
				// Symbols 0 to 255 have no bits above the low byte and are written directly. The
				// values -1 (out of bits), 256 and length codes all leave this loop.
				while (((symbol = literalTable.getSymbol(input)) & ~0xff) == 0) {
					window.write(symbol);
					if (--free < 258)
						return true;
				}
				if (symbol == -1)
					return false;
				if (symbol == 256) {
					// end of block
					state = DECODE_HEADER;
					return true;
				}

				// The cases fall through on purpose: each stage stores its result and the next
				// subState before the next read, so a false return leaves the machine parked at
				// that stage.
				matchLength = lengthBase[symbol - 257];
				extraBits = lengthExtra[symbol - 257];
				subState = DECODE_HUFFMAN_LENBITS;
			case DECODE_HUFFMAN_LENBITS:
				if (extraBits > 0) {
					int i = input.peekBits(extraBits);
					if (i < 0)
						return false;
					matchLength += i;
					input.dropBits(extraBits);
				}
				subState = DECODE_HUFFMAN_DIST;
			case DECODE_HUFFMAN_DIST:
				symbol = distanceTable.getSymbol(input);
				if (symbol == -1)
					return false;
				matchDistance = distanceBase[symbol];
				extraBits = distanceExtra[symbol];
				subState = DECODE_HUFFMAN_DISTBITS;
			case DECODE_HUFFMAN_DISTBITS:
				// If the match cannot fit, return now and resume here later, with the length and
				// distance symbol already decoded.
				if (matchLength > free)
					return true;
				if (extraBits > 0) {
					int i = input.peekBits(extraBits);
					if (i < 0)
						return false;
					matchDistance += i;
					input.dropBits(extraBits);
				}

				window.repeat(matchLength, matchDistance);
				free -= matchLength;
				subState = DECODE_HUFFMAN_LIT;
			}
		}
		return true;
	}
	
	
	protected boolean decode() throws ProtocolException
    {
		try
		{
			
			switch( state )
			{
				case DECODE_HEADER:
					if( lastBlock )
					{
						state = FINISHED;
						return false;
					}
					else
					{
						// Three header bits: the low bit flags the last block and the upper two
						// pick the type, where 0 is stored, 1 is fixed codes, 2 is dynamic, and 3
						// is rejected.
						int type = input.readBits( 3 );
						if( type == -1 )
							return false;
						lastBlock = ( type & 1 ) == 1;
						switch( type >> 1 )
						{
							case 0:// stored block
								input.skipToByteBoundary();
								state = DECODE_STORED_LEN1;
								return true;
			
							case 1:// static tree
								this.literalTable = HuffmanTree.defaultLiteralTree();
								this.distanceTable = HuffmanTree.defaultDistanceTree();
								subState = DECODE_HUFFMAN_LIT;
			                    state = DECODE_HUFFMAN;
								return true;
			
							case 2:// dynamic tree
								state = DECODE_DYN_HEADER;
								blockDecoder = new DynamicHeader();
								return true;
			
							default:
								throw new ProtocolException( 101, "Unknown block type." );
						}
					}
			
				case DECODE_STORED_LEN1:
					storedLength = input.readBits( 16 );
					if( storedLength == -1 )
						return false;
					else
					{
						state = DECODE_STORED_LEN2;
					}

				case DECODE_STORED_LEN2:
				{
					// the second length field must be the one's complement of the first
					int complement = input.readBits( 16 );
					if( complement == -1 )
						return false;
					// Example: a stored length of 5 (0x0005) must be followed by 0xFFFA.
					if( complement != ( storedLength ^ 0xffff ) )
						throw new ProtocolException( 101, "Bad length." );
					state = DECODE_STORED;
				}
			
				case DECODE_STORED:
					int count = window.copyStored(input,storedLength);
					storedLength -= count; 
					if( storedLength == 0 )
					{
						state = DECODE_HEADER;
						return true;
					}
					else
					{
						// A partly copied stored block asks for another step only while input
						// remains; otherwise the caller must supply more.
						return !input.needsInput();
					}
			
				case DECODE_DYN_HEADER:
					if( !blockDecoder.decode( input ) ) return false;
					this.literalTable = blockDecoder.buildLiteralTree();
					this.distanceTable =  blockDecoder.buildDistanceTree();
					state = DECODE_HUFFMAN;
					subState = DECODE_HUFFMAN_LIT;
					return decodeHuffman();
			
				case DECODE_HUFFMAN:
					return decodeHuffman();
			
				case FINISHED:
					return false;
			
				default:
					throw new ProtocolException( 199, "End of case statement!" );
			}
		}
		catch( Exception e )
		{
			// Every exception raised inside a step, including the protocol errors thrown above,
			// surfaces as this single code-101 error.
			throw new ProtocolException( 101, "Error decoding compressed data." );
		}
    }

	
	
	
	public void setInput(byte[] buf, int off, int len) throws ProtocolException {
		input.setInput(buf, off, len);
		totalIn += len;
	}
	
	
	public int inflate(byte[] buf, int off, int len) throws ProtocolException {
	    if (len <= 0)
	        throw new ProtocolException(199, "Can't inflate <= 0 bytes of input!" );
	    
	    int count = 0;
	    while (true) {
	    	// Pending output is drained first, so bytes decoded on an earlier call reach the
	    	// caller before any more decoding happens.
	    	int i = window.copyOutput(buf, off, len);
	        count += i;
	        totalOut += i;
	        off += i;
	        len -= i;
	        if (len == 0)
	        	return count;
	        // Stops only when decode makes no progress and the window is empty; bytes left behind
	        // by a false decode are copied on the next pass. Example: a 100-byte request with 40
	        // bytes pending returns 40 once decoding stalls.
	        if (!decode() && !(window.getAvailable() > 0))
	        	return count;   
		}
	}


	/**
	  * Get the number of unused input bytes.
	  * @return the total number of unread input bytes.
	  */
	
	public int getRemainingInput() {
		return input.getAvailableBytes();
	}


	/**
	 * Clamps the request to the unread byte count, discards any partial byte, then copies raw
	 * bytes.
	 */
	public byte[] drainInput(int len) {
		if (len > this.getRemainingInput()) {
			len = this.getRemainingInput();
		}
		byte[] buf = new byte[len];
		input.skipToByteBoundary();

		input.copyBytes(buf, 0, buf.length);
		return buf;
	}

	
	public void failEarly()
	{
		throw new ProtocolException(
				150,
				"Deflated stream ends early.");
	}
	
}
