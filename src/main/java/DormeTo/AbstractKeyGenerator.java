/*
 * Base class for key-pair generators. Callers set sizes or raw key bytes, then ask for a pair, and
 * subclasses supply the algorithm-specific generation and assembly. createKeyPair generates only
 * the keys that are still null and passes both to buildKeyPair. createKeyPairFromKeys hands the
 * stored bytes unchanged to parseKeyPair. Key sizes are checked against keySizeRanges, which a
 * subclass must fill before setKeySize or setPrivateKey is called.
 */
package DormeTo;

public abstract class AbstractKeyGenerator
{
  protected byte[] publicKey = null;
  protected byte[] privateKey = null;

  protected int blockSize;
  protected int keySize;
  protected KeySizeRange[] blockSizeRanges;
  protected KeySizeRange[] keySizeRanges;
  protected int minKeySize;
  protected int minLength;
  protected int maxLength;

  public void setKeySize(int keySize) throws InvalidKeySizeException
  {
    if (!isValidKeySize(keySize))
    {
      throw new InvalidKeySizeException("Key size is not valid for this algorithm.");
    }
    this.keySize = keySize;
  }

  public void setBlockSize(int blockSize)
  {
    this.blockSize = blockSize;
  }

  public void setPublicKey(byte[] key)
  {
    // Block size is taken in bits from the key length, so a 128-byte key sets blockSize to 1024;
    // this value gets no range check.
    setBlockSize(key.length * 8);
    this.publicKey = key.clone();
  }

  public void setPrivateKey(byte[] key) throws InvalidKeySizeException
  {
    // The size is checked before the copy is stored, so an invalid length throws and leaves the
    // previous private key in place.
    setKeySize(key.length * 8);
    this.privateKey = key.clone();
  }

  public void setMinLength(int minLength)
  {
    this.minLength = minLength;
  }

  public void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }

  public AsymmetricKeyPair createKeyPair() throws InvalidKeySizeException
  {
    if (this.privateKey == null)
    {
      generatePrivateKey();
    }
    if (this.publicKey == null)
    {
      generatePublicKey();
    }
    return buildKeyPair(this.privateKey, this.publicKey);
  }

  /**
   * Neither key is generated here; whichever key was never set reaches parseKeyPair as null.
   */
  public AsymmetricKeyPair createKeyPairFromKeys() throws InvalidKeySizeException
  {
    return parseKeyPair(this.privateKey, this.publicKey);
  }

  public abstract void generatePrivateKey()
    throws InvalidKeySizeException;

  public abstract void generatePublicKey()
    throws InvalidKeySizeException;

  public abstract AsymmetricKeyPair buildKeyPair(byte[] privateKeyBytes, byte[] publicKeyBytes)
    throws InvalidKeySizeException;

  public abstract AsymmetricKeyPair parseKeyPair(byte[] privateKeyBytes, byte[] publicKeyBytes)
    throws InvalidKeySizeException;

  // Walks each range from its minimum to its maximum in steps
  public boolean isValidKeySize(int size)
  {
    for (int j = 0; j < this.keySizeRanges.length; j++)
    {
      KeySizeRange ksr = this.keySizeRanges[j];
      for (int i = ksr.getMin(); ; i += ksr.getStep())
      {
        // For example, with a range of 512 to 1024 in steps of 64, size 768 matches on the fifth
        // value. Size 1000 is never hit, so the walk stops at 1024 and the next range is tried.
        if (i == size)
        {
          return true;
        }
        if (i == ksr.getMax())
        {
          break;
        }
      }
    }
    return false;
  }
}
