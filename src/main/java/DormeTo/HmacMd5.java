/*
 * Fixes HmacBase's digest name to "MD5"; construction can fail with CryptoException2.
 */
package DormeTo;

public class HmacMd5 extends HmacBase {
	public HmacMd5() throws CryptoException2 {
		super("MD5");
	}
}
