/*
 * XTEA block hook: the constructor expands the key into four round-key words once, and
 * processBlock uses them to transform the inherited block in place.
 */
package DormeTo;

class XteaCipher extends HookedBlockCipherBase
{

  private int[] roundKeys = new int[4];


  /**
   * iv.length is passed for both sizes, so iv must be non-null.
   */
  XteaCipher( byte[] key, byte[] iv, int mode, int padding )
  {
    super( iv, iv.length, iv.length, mode, padding );
    Xtea.expandKey( key, roundKeys );
    canEncrypt = true;
    canDecrypt = true;
  }


  @Override
  protected void processBlock() throws Exception
  {
    // Modes 3 and 4 decrypt; any other mode encrypts.
    if ( ( mode == 4 ) || ( mode == 3 ) )
    {
      Xtea.decryptBlock( block, roundKeys );
    }
    else
    {
      Xtea.encryptBlock( block, roundKeys );
    }
  }
}
