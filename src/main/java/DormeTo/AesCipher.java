/*
 * Runs a 16-byte block cipher in place on the base class's buffer, with a key schedule built once
 * in the constructor.
 */
package DormeTo;

/**
 * Decryption-side modes (3 and 4) use the first schedule from expandKey. Other modes use the
 * second.
 */
class AesCipher extends HookedBlockCipherBase
{
  private int[] keySchedule = new int[64];
  private int   rounds = 10;

  AesCipher(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 16, 16, mode, padding);
    if ((this.mode == 4) || (this.mode == 3))
    {
      // rounds takes what expandKey returns, replacing the default 10; the schedule not kept goes
      // into a throwaway array.
      this.rounds = XteaCore.expandKey(key, this.keySchedule, new int[64]);
    }
    else
    {
      this.rounds = XteaCore.expandKey(key, new int[64], this.keySchedule);
    }
    this.keyReady = true;
    this.blockReady = true;
  }

  @Override
  protected void runCipher()
    throws Exception
  {
    // The mode test must match the constructor's, or blocks run against the other schedule.
    if ((this.mode == 4) || (this.mode == 3))
    {
      XteaCore.decryptBlock(this.buffer, this.keySchedule, this.rounds);
    }
    else
    {
      XteaCore.encryptBlock(this.buffer, this.keySchedule, this.rounds);
    }
  }
}
