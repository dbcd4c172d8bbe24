/*
 * A PgpException for ASN.1 errors, keeping the code and message given.
 */
package DormeTo;

public class AsnException extends PgpException {
	public AsnException(int code, String message) {
		super(code, message);
	}
}
