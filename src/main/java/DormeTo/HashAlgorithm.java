/*
 * Base for message digests. create maps the exact names "SHA1", "MD5" and "SHA-256" to subclasses.
 * Each digest entry point resets, feeds the data to the subclass's update, calls finish and keeps
 * the result in buffer.
 */
package DormeTo;

import java.io.IOException;
import java.io.InputStream;

abstract class HashAlgorithm implements Digest
{

  protected int position = 0;
  protected byte[] buffer = new byte[0];
  protected int bufferedCount = 0;


  public static HashAlgorithm create( String algorithm ) throws CryptoException
  {
    if ( algorithm.equals( "SHA1" ) )
    {
      return new Sha1Digest();
    }
    if ( algorithm.equals( "MD5" ) )
    {
      return new Md5Digest();
    }
    if ( algorithm.equals( "SHA-256" ) )
    {
      return new Sha256Digest();
    }
    throw new CryptoException( "Hash algorithm " + algorithm + " is not supported." );
  }


  public int getDigestLength()
  {
    return 0;
  }


  public int getPosition()
  {
    return this.position;
  }


  /**
   * Returns the internal array itself, so a caller sees the last finished digest and can change
   * it.
   */
  public byte[] getBuffer()
  {
    return this.buffer;
  }


  /**
   * Hashes the range and also copies it unchanged into destination, returning the number of bytes.
   */
  public int updateInto( byte[] source, int srcOffset, int srcLength, byte[] destination, int destOffset ) throws CryptoException
  {
    this.update( source, srcOffset, srcLength );
    System.arraycopy( source, srcOffset, destination, destOffset, srcLength );
    return srcLength;
  }


  /**
   * Unlike digest, this does not reset first, so bytes from earlier update calls count too; it
   * returns a copy of the input range, not the hash.
   */
  public byte[] processCopy( byte[] source, int offset, int length ) throws CryptoException
  {
    this.update( source, offset, length );
    this.buffer = this.finish();
    byte[] clone = new byte[length];
    System.arraycopy( source, offset, clone, 0, length );
    return clone;
  }


  public abstract void reset() throws CryptoException;


  public byte[] digest( byte[] input ) throws CryptoException
  {
    return this.digest( input, 0, input.length );
  }


  public byte[] digest( byte[] input, int offset, int length ) throws CryptoException
  {
    this.reset();
    this.update( input, offset, length );
    this.buffer = this.finish();
    // A clone is returned so that callers cannot change the stored buffer.
    return this.buffer.clone();
  }


  public byte[] digestStream( InputStream s ) throws CryptoException, IOException
  {
    this.reset();
    byte[] buffer = new byte[0x8000];
    int bCount = 0;
    // Reads 32 KiB chunks until read returns 0 or -1.
    while ( ( bCount = s.read( buffer, 0, buffer.length ) ) > 0 )
    {
      this.update( buffer, 0, bCount );
    }
    this.buffer = this.finish();
    return this.buffer.clone();
  }


  protected abstract void update( byte[] buffer, int offset, int length ) throws CryptoException;


  protected abstract byte[] finish() throws CryptoException;
}
