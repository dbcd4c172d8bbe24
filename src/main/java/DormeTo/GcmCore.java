/*
 * Implements GCM authenticated encryption over a caller-owned GcmState, using the block cipher
 * reached through BlockEncryptor. Calls must come in this order: initState, then absorbIv any
 * number of times, then absorbAad at least once, then crypt at least once, then finish. The first
 * absorbAad call turns the IV into the initial counter, and the first crypt call flushes the AAD
 * and makes the first keystream block. The phase values 0, 1 and 2 enforce this order, and a call
 * out of order throws CryptoException. GHASH runs through multiplyH with 4-bit tables derived from
 * the hash key, and block, blockPos and the bit counters carry over between calls, so input may
 * arrive in pieces of any size.
 */
package DormeTo;

public class GcmCore extends CipherModeBase
{

  /**
   * Indexed by the four bits that multiplyH shifts out of the low word; the chosen entry, shifted
   * left 48, is XORed into the top of the high word so the product stays within 128 bits.
   */
  private static final long[] reductionTable = new long[]
  {0x0L, 0x1c20L, 0x3840L, 0x2460L, 0x7080L, 0x6ca0L, 0x48c0L, 0x54e0L, 0xe100L,
      0xfd20L, 0xd940L, 0xc560L, 0x9180L, 0x8da0L, 0xa9c0L, 0xb5e0L};


  /**
   * cipher and rounds must be set before this call, because the hash tables are derived from
   * them here.
   */
  static void initState( GcmState state )
  {
    // Every buffer is replaced by a fresh zeroed array, so calling this again starts a new
    // message; deriveTables relies on entry 0 of both tables staying 0.
    state.ghash = new byte[16];
    state.counter = new byte[16];
    state.initialCounter = new byte[16];
    state.block = new byte[16];
    state.blockPos = 0;
    state.phase = 0;
    // Only this method sets shortIv to true; absorbIv clears it once the IV is longer than 12
    // bytes.
    state.shortIv = true;
    // During phase 0 this counts IV bits, not AAD bits; absorbAad resets it to 0 when it moves to
    // phase 1.
    state.aadBits = 0;
    state.dataBits = 0;
    state.lowTable = new long[16];
    state.highTable = new long[16];
    state.tag = null;
    deriveTables( state );
  }


  /**
   * Builds 16-entry nibble tables for multiplication by the hash key H, which is the cipher's
   * output for a zeroed 16-byte block, split into a high and a low 64-bit word.
   */
  private static void deriveTables( GcmState state )
  {
    byte[] hashKey = new byte[16];
    BlockEncryptor.encryptBlock( hashKey, state.cipher, state.rounds );
    long HiW = loadLong( hashKey, 0 ) << 32 | loadLong( hashKey, 4 );
    long LoW = loadLong( hashKey, 8 ) << 32 | loadLong( hashKey, 12 );
    state.lowTable[8] = LoW;
    state.highTable[8] = HiW;
    // Fills indices 4, 2 and 1 in turn, each one the previous value shifted right one bit, which
    // multiplies by x in GCM's reflected bit order.
    for ( int i = 4; i > 0; i >>>= 1 )
    {
      // T is 0 when the bit about to drop off the low word is 0 and the reduction constant
      // otherwise; shifting it into the top of HiW keeps the result reduced.
      long T = ( LoW & 1L ) * -520093696L;
      LoW = HiW << 63 | LoW >>> 1;
      HiW = HiW >>> 1 ^ T << 32;
      state.lowTable[i] = LoW;
      state.highTable[i] = HiW;
    }
    // Multiplication distributes over XOR, so the other entries are sums: for i=2, entry 3 is
    // entry 2 ^ entry 1; for i=4, entries 5-7 are built the same way; for i=8, entries 9-15.
    for ( int i = 2; i <= 8; i += i )
    {
      LoW = state.lowTable[i];
      HiW = state.highTable[i];
      for ( int j = 0; j < i; ++j )
      {
        state.lowTable[i + j] = LoW ^ state.lowTable[j];
        state.highTable[i + j] = HiW ^ state.highTable[j];
      }
    }
  }


  /**
   * Feeds IV bytes into GHASH and also keeps a partial last block in state.block, because
   * absorbAad copies a 12-byte IV raw instead of hashing it.
   */
  public static void absorbIv( GcmState state, byte[] iv ) throws CryptoException
  {
    if ( state.phase != 0 )
    {
      throw new CryptoException( "Invalid call." );
    }
    if ( ( state.blockPos >= 0 ) && ( state.blockPos < 16 ) )
    {
      if ( iv == null )
      {
        iv = new byte[0];
      }
      // Once the running length passes 12 bytes, the raw path is ruled out for good; for example a
      // 13-byte IV, or 8 bytes followed by 8 more, clears shortIv.
      if ( ( iv.length + state.blockPos ) > 12 )
      {
        state.shortIv = false;
      }
      int nextLen = 0;
      int offset = 0;
      // Full blocks
      if ( state.blockPos == 0 )
      {
        // Whole blocks are hashed straight from iv without being copied into block. This only
        // happens when no bytes are pending, and an IV that long is already too long for the raw
        // path. The mask rounds down to a multiple of 16, so a length of 20 gives 16.
        for ( nextLen = 0; nextLen < ( iv.length & 0xFFFFFFF0 ); nextLen += 16 )
        {
          for ( int i = 0; i < 16; ++i )
          {
            state.ghash[i] = ( byte ) ( state.ghash[i] ^ iv[nextLen + i] );
          }
          multiplyH( state, state.ghash );
          state.aadBits += 128;
        }
        offset += nextLen;
      }
      // Tail bytes go into block; whenever it fills, it is hashed and blockPos returns to 0, so
      // this method never leaves blockPos at 16.
      for ( ; nextLen < iv.length; nextLen++ )
      {
        state.block[state.blockPos] = iv[offset];
        ++offset;
        ++state.blockPos;
        if ( state.blockPos == 16 )
        {
          for ( int i = 0; i < 16; ++i )
          {
            state.ghash[i] = ( byte ) ( state.ghash[i] ^ state.block[i] );
          }
          multiplyH( state, state.ghash );
          state.blockPos = 0;
          state.aadBits += 128;
        }
      }
    }
    else
    {
      throw new CryptoException( "Invalid arguments." );
    }
  }


  /**
   * Besides absorbing AAD, the first call turns the IV into the counter; it must therefore be
   * called once, with null allowed, even when there is no AAD.
   */
  public static void absorbAad( GcmState state, byte[] aad ) throws CryptoException
  {
    if ( ( state.blockPos > 16 ) || ( state.blockPos < 0 ) )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    // First call: build the initial counter block.
    if ( state.phase == 0 )
    {
      // 96-bit IV is used directly
      if ( state.shortIv && ( state.blockPos == 12 ) )
      {
        System.arraycopy( state.block, 0, state.counter, 0, 12 );
        state.counter[12] = 0;
        state.counter[13] = 0;
        state.counter[14] = 0;
        state.counter[15] = 0x01;
      }
      // Otherwise GHASH the IV.
      else
      {
        // XORing only blockPos bytes has the same effect as hashing the last IV block zero-padded.
        for ( int i = 0; i < state.blockPos; ++i )
        {
          state.ghash[i] ^= state.block[i];
        }
        if ( state.blockPos > 0 )
        {
          // Gives the IV length in bits; a 20-byte IV gives 128 from its full block plus 32 here,
          // 160 in total.
          state.aadBits += state.blockPos * 8;
          multiplyH( state, state.ghash );
        }
        // The length block is 64 zero bits followed by the IV bit length as a 64-bit big-endian
        // value, and hashing it yields the initial counter.
        for ( int i = 0; i < 8; ++i )
        {
          state.block[i] = 0;
        }
        storeInt( ( int ) ( state.aadBits >>> 32 ), state.block, 8 );
        storeInt( ( int ) state.aadBits, state.block, 12 );
        for ( int i = 0; i < 16; ++i )
        {
          state.ghash[i] = ( byte ) ( state.ghash[i] ^ state.block[i] );
        }
        multiplyH( state, state.ghash );
        System.arraycopy( state.ghash, 0, state.counter, 0, 16 );
        // ghash restarts at zero because the hash over AAD and ciphertext is separate from the IV
        // hash.
        state.ghash = new byte[16];
      }
      // The untouched copy is kept for finish, which encrypts it to mask the tag; counter itself
      // advances once for each keystream block.
      System.arraycopy( state.counter, 0, state.initialCounter, 0, 16 );
      // Phase 1 accepts aad, phase 2 accepts data.
      state.block = new byte[16];
      state.blockPos = 0;
      state.aadBits = 0;
      state.phase = 1;
    }
    // Rejects AAD once crypt has started, and also a full pending block, which the byte loop below
    // never leaves behind.
    if ( ( state.phase != 1 ) || ( state.blockPos >= 16 ) )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    if ( aad == null )
    {
      aad = new byte[0];
    }
    int nextLen = 0;
    int offset = 0;
    // Full block aad
    if ( state.blockPos == 0 )
    {
      // As in absorbIv, whole blocks are hashed directly only when nothing is pending; unlike IV
      // bytes, AAD bytes go straight into ghash and are not kept in block.
      for ( nextLen = 0; nextLen < ( aad.length & 0xFFFFFFF0 ); nextLen += 16 )
      {
        for ( int i = 0; i < 16; ++i )
        {
          state.ghash[i] ^= aad[nextLen + i];
        }
        multiplyH( state, state.ghash );
        state.aadBits += 128;
      }
      offset += nextLen;
    }
    // A trailing partial AAD block stays XORed into ghash but is not multiplied; crypt multiplies
    // it and counts its bits.
    for ( ; nextLen < aad.length; nextLen++ )
    {
      state.ghash[state.blockPos] ^= aad[offset];
      ++offset;
      ++state.blockPos;
      if ( state.blockPos == 16 )
      {
        multiplyH( state, state.ghash );
        state.blockPos = 0;
        state.aadBits += 128;
      }
    }
  }


  /**
   * When toEncrypt is true, encrypts source into destination; when it is false, decrypts
   * destination into source. Either way source.length sets the byte count, the other array must be
   * at least that long, and GHASH takes the ciphertext bytes.
   */
  public static void crypt( GcmState state, byte[] source, byte[] destination, boolean toEncrypt ) throws CryptoException
  {
    if ( ( state.blockPos > 16 ) || ( state.blockPos < 0 ) )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    // First data block
    if ( state.phase == 1 )
    {
      if ( state.blockPos > 0 )
      {
        state.aadBits += state.blockPos * 8;
        multiplyH( state, state.ghash );
      }
      // Next keystream block
      incrementCounter( state.counter );
      System.arraycopy( state.counter, 0, state.block, 0, 16 );
      BlockEncryptor.encryptBlock( state.block, state.cipher, state.rounds );
      state.blockPos = 0;
      state.phase = 2;
    }
    // In phase 0, where absorbAad was never called, this check throws.
    if ( state.phase != 2 )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    if ( source == null )
    {
      source = new byte[0];
    }
    int nextLen = 0;
    // Full block data
    if ( state.blockPos == 0 )
    {
      if ( toEncrypt )
      {
        // The next keystream block is made as soon as one block is used, so block is ready when
        // the loop ends.
        for ( nextLen = 0; nextLen < ( source.length & 0xFFFFFFF0 ); nextLen += 16 )
        {
          for ( int i = 0; i < 16; ++i )
          {
            destination[nextLen + i] = ( byte ) ( source[nextLen + i] ^ state.block[i] );
            state.ghash[i] ^= destination[nextLen + i];
          }
          state.dataBits += 128;
          multiplyH( state, state.ghash );
          incrementCounter( state.counter );
          System.arraycopy( state.counter, 0, state.block, 0, 16 );
          BlockEncryptor.encryptBlock( state.block, state.cipher, state.rounds );
        }
      }
      else
      {
        // The ciphertext byte is folded into ghash before the plaintext is written, so it is still
        // read correctly when source and destination are the same array.
        for ( nextLen = 0; nextLen < ( source.length & 0xFFFFFFF0 ); nextLen += 16 )
        {
          for ( int i = 0; i < 16; ++i )
          {
            state.ghash[i] ^= destination[nextLen + i];
            source[nextLen + i] = ( byte ) ( destination[nextLen + i] ^ state.block[i] );
          }
          state.dataBits += 128;
          multiplyH( state, state.ghash );
          incrementCounter( state.counter );
          System.arraycopy( state.counter, 0, state.block, 0, 16 );
          BlockEncryptor.encryptBlock( state.block, state.cipher, state.rounds );
        }
      }
    }
    // Handles the tail, or a call that starts mid-block. A used keystream block is only replaced
    // when another byte arrives, so blockPos can stay at 16 and finish then hashes that block.
    // With 20 bytes from blockPos 0, the loop above takes 16 and this one takes 4, leaving
    // blockPos at 4.
    for ( ; nextLen < source.length; nextLen++ )
    {
      if ( state.blockPos == 16 )
      {
        state.dataBits += 128;
        multiplyH( state, state.ghash );
        incrementCounter( state.counter );
        System.arraycopy( state.counter, 0, state.block, 0, 16 );
        BlockEncryptor.encryptBlock( state.block, state.cipher, state.rounds );
        state.blockPos = 0;
      }
      if ( toEncrypt )
      {
        destination[nextLen] = ( byte ) ( source[nextLen] ^ state.block[state.blockPos] );
        state.ghash[state.blockPos++] ^= destination[nextLen];
      }
      else
      {
        state.ghash[state.blockPos] ^= destination[nextLen];
        source[nextLen] = ( byte ) ( destination[nextLen] ^ state.block[state.blockPos++] );
      }
    }
  }


  /**
   * Requires phase 2, so crypt must have been called at least once, even if only with a null
   * source.
   */
  public static void finish( GcmState state, byte[] tag ) throws CryptoException
  {
    if ( ( state.blockPos > 16 ) || ( state.blockPos < 0 ) )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    if ( state.phase != 2 )
    {
      throw new CryptoException( "Invalid arguments." );
    }
    if ( state.blockPos > 0 )
    {
      state.dataBits += state.blockPos * 8;
      multiplyH( state, state.ghash );
    }
    // The final length block holds the AAD bits and then the data bits, each as a 64-bit
    // big-endian value.
    storeInt( ( int ) ( state.aadBits >>> 32 ), state.block, 0 );
    storeInt( ( int ) state.aadBits, state.block, 4 );
    storeInt( ( int ) ( state.dataBits >>> 32 ), state.block, 8 );
    storeInt( ( int ) state.dataBits, state.block, 12 );
    for ( int i = 0; i < 16; ++i )
    {
      state.ghash[i] ^= state.block[i];
    }
    multiplyH( state, state.ghash );
    System.arraycopy( state.initialCounter, 0, state.block, 0, 16 );
    BlockEncryptor.encryptBlock( state.block, state.cipher, state.rounds );
    // At most 16 bytes are written; a shorter tag array gets a truncated tag, and tag must not be
    // null.
    for ( int i = 0; ( i < 16 ) && ( i < tag.length ); ++i )
    {
      tag[i] = ( byte ) ( state.block[i] ^ state.ghash[i] );
    }
  }


  /**
   * Reads 4 big-endian bytes as an unsigned value in the low 32 bits; the long masks undo int sign
   * extension, so bytes 80 00 00 01 give 0x80000001 and not a negative number.
   */
  private static long loadLong( byte[] b, int i )
  {
    return ( b[i] << 24 & 0xFF000000L ) | ( b[i + 1] << 16 & 0xFF0000L ) | ( b[i + 2] << 8 & 0xFF00L ) | ( b[i + 3] & 0xFFL );
  }


  private static void storeInt( int value, byte[] b, int i )
  {
    b[i] = ( byte ) ( value >>> 24 );
    b[i + 1] = ( byte ) ( value >>> 16 );
    b[i + 2] = ( byte ) ( value >>> 8 );
    b[i + 3] = ( byte ) value;
  }


  /* Multiply H with A (blocks). */
  private static void multiplyH( GcmState state, byte[] sourceBlock )
  {
    // Works nibble by nibble from byte 15 down to byte 0, low nibble before high. Byte 15's low
    // nibble seeds the accumulator, and the result overwrites sourceBlock in place.
    byte b = ( byte ) ( sourceBlock[15] & 0xf );
    long LoW = state.lowTable[b];
    long HiW = state.highTable[b];
    for ( int i = 15; i >= 0; --i )
    {
      byte left = ( byte ) ( sourceBlock[i] & 0xf );
      byte right = ( byte ) ( ( sourceBlock[i] & 0xff ) >>> 4 );
      if ( i != 15 )
      {
        // Each step shifts the 128-bit accumulator right 4 bits, folds the 4 bits that fell off
        // the low word back in through reductionTable, then XORs in the table entry for the next
        // nibble; this makes 31 steps in all.
        int T = ( int ) ( LoW & 0xfL );
        long LoV = HiW << 60 | LoW >>> 4;
        long HiV = HiW >>> 4 ^ ( reductionTable[T] << 48 );
        LoW = LoV ^ state.lowTable[left];
        HiW = HiV ^ state.highTable[left];
      }
      int T = ( int ) ( LoW & 0xfL );
      long LoV = HiW << 60 | LoW >>> 4;
      long HiV = HiW >>> 4 ^ ( reductionTable[T] << 48 );
      LoW = LoV ^ state.lowTable[right];
      HiW = HiV ^ state.highTable[right];
    }
    // The result is written big-endian with the high word first, the same layout deriveTables used
    // to read H.
    storeInt( ( int ) ( HiW >>> 32 ), sourceBlock, 0 );
    storeInt( ( int ) HiW, sourceBlock, 4 );
    storeInt( ( int ) ( LoW >>> 32 ), sourceBlock, 8 );
    storeInt( ( int ) LoW, sourceBlock, 12 );
  }


  /**
   * Adds 1 to the last 4 bytes as a big-endian 32-bit number, wrapping without carrying into byte
   * 11: 00 00 00 FF becomes 00 00 01 00, and FF FF FF FF becomes 00 00 00 00.
   */
  private static void incrementCounter( byte[] counter )
  {
    for ( int i = 15; i >= 12; --i )
    {
      ++counter[i];
      if ( ( counter[i] & 0xff ) != 0 )
      {
        return;
      }
    }
  }

}
