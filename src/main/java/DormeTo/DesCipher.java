/*
 * DES for the BlockCipherModeBase modes, with 8-byte blocks; the mode code calls applyKeySchedule
 * on this.block for every block. One schedule is built in the constructor and used for both
 * directions.
 */
package DormeTo;

class DesCipher extends DesCipherBase
{

  private int[] tables = new int[8 * 4];


  /**
   * The key is expanded once into tables; applyKeySchedule runs every block through that schedule.
   */
  DesCipher( byte[] key, byte[] iv, int mode, int padding )
  {
    super( iv, 8, 8, mode, padding );
    DesCore.expandKey( key, 0, this.tables );
    this.canEncrypt = true;
    this.canDecrypt = true;
  }


  @Override
  protected void applyKeySchedule() throws Exception
  {
    // Transforms this.block in place with the schedule built once.
    DesCore.processBlock( this.block, this.tables );
  }

}
