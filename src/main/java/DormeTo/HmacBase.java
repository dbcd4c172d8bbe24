package DormeTo;

/**
 * HMAC over the hash named by algorithm, using a 64-byte block: H(outerPad || H(innerPad ||
 * data)).
 */
public abstract class HmacBase extends DigestBase {

  public static Digest2 getDefault() throws CryptoException2
  { return getInstance("HMACSHA1"); }

  public static Digest2 getInstance(String algorithm)
    throws CryptoException2
  {
    // Only HMACSHA1 and HMACMD5 are recognised, ignoring case. Any other name throws.
    if (Strings.equalsIgnoreCase(algorithm, "HMACSHA1"))
      return new HmacSha1();
    else if (Strings.equalsIgnoreCase(algorithm, "HMACMD5"))
      return new HmacMd5();
    else
      throw new CryptoException2("Keyed hash algorithm " + algorithm +
        " is not supported.");
  }

  protected HmacBase(String algorithm) throws CryptoException2 {
    this(algorithm, null);
  }

  protected HmacBase(String algorithm, byte[] key) throws CryptoException2 {
    // The algorithm must be set before the key, because a long key is hashed with innerHash.
    setAlgorithm(algorithm);
    setKey(key);
  }

  // Name of the underlying hash function.
  private String algorithm;

  public String getAlgorithm() { return algorithm; }

  public void setAlgorithm(String algorithm) throws CryptoException2 {
    this.algorithm = algorithm;

    // Rebuilds both hashes and clears started. digestBytes is sized from the hash: a 160-bit hash
    // gives 20 bytes.
    innerHash = DigestUtil.create(this.algorithm);
    outerHash = DigestUtil.create(this.algorithm);
    started = false;
    digestBits = DigestUtil.getHashSize(outerHash);
    digestBytes = new byte[digestBits / 8];
  }

  // Set to true after the first update call.
  // Setting the key once hashing has begun
  // is not allowed.
  private boolean started = false;

  // Inner and outer hash functions used to 
  // calcualte the HMAC.
  private Digest2 innerHash = null;
  private Digest2 outerHash = null;

  @Override
  public void setKey(byte[] key) throws CryptoException2 {
    // The pads are fixed once the inner hash has taken the inner pad. Call reset first to change
    // the key.
    if (started)
      throw new CryptoException2("Cannot set key once hashing has begun.");

    // If the key is larger than the block size
    // then hash the key.
    if (key == null)
      this.key = new byte[0];
    else if (key.length > BLOCK_SIZE)
      this.key = innerHash.computeHash(key);
    else
      this.key = key.clone();

    // Calculate the iPad and oPad keys
    for (int i = 0; i < BLOCK_SIZE; i++)
      innerPad[i] = outerPad[i] = 0;
    // A key shorter than 64 bytes ends up zero-padded by the clearing loop. A longer key was
    // reduced to its hash above.
    System.arraycopy(this.key, 0, innerPad, 0, this.key.length);
    System.arraycopy(this.key, 0, outerPad, 0, this.key.length);
    for (int i = 0; i < BLOCK_SIZE; i++) {
      // Each pad byte is XORed with the standard ipad (0x36) or opad (0x5C) constant.
      innerPad[i] ^= IPAD_BYTE;
      outerPad[i] ^= OPAD_BYTE;
    }
  }

  private byte[] innerPad = new byte[BLOCK_SIZE];
  private byte[] outerPad = new byte[BLOCK_SIZE];

  @Override
  public void reset() throws CryptoException2 {
    // Drops buffered input. The next update restarts the inner hash with the inner pad.
    started = false;
    bufferLength = 0;
  }

  @Override
  protected void update(byte[] input, int offset, int length)
    throws CryptoException2
  {
    // If the hash is not yet started, then start it
    // by writing the key to the inner hash.
    if (!started) {

      // Initialize and start the inner hash
      innerHash.initialize();
      // The inner pad must be the first block hashed, before any message data.
      innerHash.transformBlock(innerPad, 0, BLOCK_SIZE, innerPad, 0);

      // Create the buffer.
      buffer = new byte[BLOCK_SIZE];

      // Set the started flag.
      started = true;
    }

    // Input is gathered into 64-byte blocks, and only full blocks reach the inner hash. For
    // example, 100 bytes hash one block and leave 36 buffered for doFinal.
    int i = 0;
    while (i < length) {
      // Copy as much as possible to the buffer.
      int len = Math.min(buffer.length - bufferLength, length - i);
      System.arraycopy(input, offset + i, buffer, bufferLength, len);
      bufferLength += len;
      i += len;

      // If the buffer has been filled then write it
      // to the inner hash and clear it.
      if (bufferLength == buffer.length) {
        innerHash.transformBlock(buffer, 0, buffer.length, buffer, 0); 
        bufferLength = 0;
      }
    }
  }

  private byte[] buffer = null;
  private int bufferLength = 0;
  private static final int BLOCK_SIZE = 64;
  private static final int IPAD_BYTE = 0x36;
  private static final int OPAD_BYTE = 0x5C;

  @Override
  protected byte[] doFinal() throws CryptoException2 {
    // With no input yet (an empty stream), start the inner hash with the inner pad first.
    if (!started)
      update(new byte[0], 0, 0);
    // Write the remaining bytes in the input buffer
    // to the inner hash function.
    innerHash.transformFinalBlock(buffer, 0, bufferLength);
    bufferLength = 0;

    // Finalize the inner hash.
    byte[] innerHashResult = DigestUtil.getHash(innerHash);

    // Initialize and start the outer hash by writting 
    // the outerPad. Then write the inner hash result
    // to the outer hash.
    outerHash.initialize();
    outerHash.transformBlock(outerPad, 0, BLOCK_SIZE, outerPad, 0);
    outerHash.transformFinalBlock(innerHashResult, 0, innerHashResult.length);
    
    // The hash output buffer should have been sufficiently large to hold all
    // bytes from the outer result, so just do a fast copy.
    System.arraycopy(DigestUtil.getHash(outerHash), 0, this.digestBytes, 0, this.digestBits / 8);
    
    // This is the instance's own array, so the next doFinal overwrites the returned bytes.
    return this.digestBytes;
  }

}
