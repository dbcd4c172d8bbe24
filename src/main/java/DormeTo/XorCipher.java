package DormeTo;

/**
 * XORs data with a keystream.
 */
public class XorCipher extends StreamCipherBase
{
  /**
   * Xors the data with the generated keystream.
   *
   * @param data
   *          The buffer of bytes to encrypt.
   * @param ks
   *          The keystream that produces the bytes to encrypt the data with.
   */
  static void xorWithStream(byte[] data, Keystream ks)
  {
    // Generate the required amount of keystream.
    byte[] pass = new byte[data.length];
    // Uses one keystream byte per data byte. data is changed in place.
    ks.generate(pass);

    for (int i = 0; i < data.length; i++)
      data[i] ^= pass[i];
  }
}
