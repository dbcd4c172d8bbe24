/*
 * Buffers literal bytes and length/distance matches for one deflate block, counting symbol
 * frequencies as they arrive, then writes the block with dynamic Huffman codes. Callers add
 * entries with addLiteral and addMatch until either returns true at 16384 entries. writeBlock
 * builds the literal/length and distance trees and encodes their code lengths through a third
 * code-length tree. It then emits each buffered entry followed by the end-of-block symbol. reset
 * rebuilds the trees and clears the buffers for the next block.
 */
package DormeTo;

public class DeflateEncoder 
{
	/**
	 * Deflate's fixed transmission order for the 19 code-length-code lengths; writeBlock also uses
	 * it to trim trailing zero lengths.
	 */
	byte codeLengthOrder[];
	HuffmanTree literalLengthTree;
	HuffmanTree distanceTree;
	CodeLengthTree codeLengthTree;

	/**
	 * For a literal, literals holds the byte; for a match, it holds length minus 3. A nonzero
	 * entry in distances marks a match.
	 */
	byte[] literals;
	short[] distances;
	int count;

	public DeflateEncoder() 
	{
		codeLengthOrder = new byte[19];
		codeLengthOrder[0] = 16;
		codeLengthOrder[1] = 17;
		codeLengthOrder[2] = 18;
		codeLengthOrder[3] = 0;
		codeLengthOrder[4] = 8;
		codeLengthOrder[5] = 7;
		codeLengthOrder[6] = 9;
		codeLengthOrder[7] = 6;
		codeLengthOrder[8] = 10;
		codeLengthOrder[9] = 5;
		codeLengthOrder[10] = 11;
		codeLengthOrder[11] = 4;
		codeLengthOrder[12] = 12;
		codeLengthOrder[13] = 3;
		codeLengthOrder[14] = 13;
		codeLengthOrder[15] = 2;
		codeLengthOrder[16] = 14;
		codeLengthOrder[17] = 1;
		codeLengthOrder[18] = 15;

		literalLengthTree = new HuffmanTree(286, 15);
		distanceTree = new HuffmanTree(30, 15);
		codeLengthTree = new CodeLengthTree(19, 7);

		literals = new byte[16384];
		distances = new short[16384];
		count = 0;
	}

	public void reset() 
	{
		literalLengthTree = new HuffmanTree(286, 15);
		distanceTree = new HuffmanTree(30, 15);
		codeLengthTree = new CodeLengthTree(19, 7);

		for(int i = 0; i < 16384; ++i) 
		{
			literals[i] = 0;
			distances[i] = 0;
		}

		count = 0;
	}

	/**
	 * Maps length minus 3 (0..255) to a length symbol 257..285, and each halving of len above 7
	 * advances four codes. Example: len 10 (length 13) halves once to 5, giving 261+5 = 266. The
	 * value 255 (length 258) is special-cased to 285.
	 */
	private int lengthCode(int len)
	{
		if(len == 255)
			return 285;

		int code = 257;
		while(len >= 8) 
		{
			code += 4;
			len >>= 1;
		}

		return code + len;
	}

	/**
	 * Maps a distance of 1 or more to code 0..29 by shifting dist-1 down in stages, adding two
	 * codes per bit removed. Example: distance 100 gives 99, which passes the >31 step (code 8,
	 * dist 6) and the >3 step (code 10, dist 3), returning 13.
	 */
	private int distanceCode(int dist) 
	{
		dist--;

		int code = 0;
		if(dist > 511) 
		{
			code += 16;
			dist >>= 8;
		}

		if(dist > 31) 
		{
			code += 8;
			dist >>= 4;
		}

		if(dist > 7) 
		{
			code += 4;
			dist >>= 2;
		}

		if(dist > 3) 
		{
			code += 2;
			dist >>= 1;
		}

		return code + dist;
	}

	/**
     * Adds a literal to the block; returns true when the buffer is full.
     */
    public boolean addLiteral(int lit) 
    {
    	// Precondition: count is below 16384. A true return means the last free slot was just
    	// used.
    	literals[count] = (byte)lit;
        distances[count] = 0;
        count++;
        
        literalLengthTree.freqs[lit]++;
        
        return (count == 16384);
    }

    /**
     * Adds a length/distance pair to the block; returns true when the buffer is full.
     */
    public boolean addMatch(int length, int distance) 
    {
    	// Stores length minus 3 so lengths 3..258 fit in a byte; the nonzero distance is what
    	// distinguishes the entry from a literal.
    	literals[count] = (byte)(length - 3);
        distances[count] = (short)distance;
        count++;
        
        literalLengthTree.freqs[lengthCode(length - 3)]++;
        distanceTree.freqs[distanceCode(distance)]++;
        return (count == 16384);
    }    
    
    /**
     * Write a block to the output stream.
     */
    public void writeBlock(BitWriter stream, boolean isLastBlock) throws CodecException 
    {
    	// Counts the end-of-block symbol 256 once so it is given a code before the trees are
    	// built.
    	literalLengthTree.freqs[256]++;
    	literalLengthTree.buildTree();
        distanceTree.buildTree();  
        
        literalLengthTree.buildCodes();
        distanceTree.buildCodes();
        
        literalLengthTree.countLengths(codeLengthTree);
        distanceTree.countLengths(codeLengthTree);
        codeLengthTree.buildTree();    
        
        // Works out how many code-length lengths to send by scanning codeLengthOrder from the end
        // and keeping the highest nonzero position plus one. The result is never fewer than 4.
        int dataCodeCount = 4;
        for(int i = 18; i >= dataCodeCount; --i) 
        {
            if(codeLengthTree.lengths[codeLengthOrder[i]] != 0)
            	dataCodeCount = i + 1;
        }

        stream.writeBits(isLastBlock ? 1 : 0, 1);

        // block = huffman tree
        stream.writeBits(2, 2);        

        // contains the tables stored in this block
        stream.writeBits(literalLengthTree.getCodeCount() - 257, 5);
        // The three counts are each sent minus their minimums of 257, 1 and 4.
        stream.writeBits(distanceTree.getCodeCount() - 1, 5);
        stream.writeBits(dataCodeCount - 4, 4);

        // code length table
        for(int i = 0; i < dataCodeCount; ++i) 
            stream.writeBits(codeLengthTree.lengths[codeLengthOrder[i]], 3);

       // table code lengths
       literalLengthTree.writeLengths(stream, codeLengthTree);
       distanceTree.writeLengths(stream, codeLengthTree);
       literalLengthTree.setOutput(stream);
       distanceTree.setOutput(stream);
        
        // Entries with a nonzero distance are matches; all others are plain literal bytes.
        for(int i=0; i < count; ++i) 
        {
            if(distances[i] != 0) 
            {
                // length literal
                int lit = literals[i] & 0xff;
                int dist = distances[i] & 0xffff;

                // length code
                int len = lengthCode(lit);
                int dst = distanceCode(dist);

                literalLengthTree.writeSymbol(len);

                // extra for the length code
                if(len >= 261 && len <= 284) 
                {
                    // Length codes 261..284 carry (len-261)/4 extra bits, while codes 257..260 and
                    // 285 carry none. Example: code 266 gets 1 extra bit, holding the low bit of
                    // length minus 3.
                    int bitCount = (len - 261) / 4;
                    stream.writeBits(lit & ((1 << bitCount) - 1), bitCount);
                }

                // distance code
                distanceTree.writeSymbol(dst);
                // Distance codes 4 and up carry (dst-2)/2 extra bits, taken from the low bits of
                // distance minus 1. For example, distance 100 is code 13 with 5 extra bits holding
                // 99 & 31 = 3.
                if(dst >= 4) 
                {
                    int bitCount = (dst - 2) / 2;
                    stream.writeBits((dist - 1) & ((1 << bitCount) - 1), bitCount);
                }

            } 
            else 
                literalLengthTree.writeSymbol(literals[i] & 0xff);            
        }

        // block end code
        literalLengthTree.writeSymbol(256);
    }
}
