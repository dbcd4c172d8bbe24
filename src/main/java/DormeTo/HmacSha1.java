/*
 * Fixes HmacBase's digest name to "SHA1"; construction can fail with CryptoException2.
 */
package DormeTo;

public class HmacSha1 extends HmacBase {
	public HmacSha1() throws CryptoException2 {
		super("SHA1");
	}
}
