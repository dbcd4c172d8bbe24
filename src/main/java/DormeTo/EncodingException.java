/*
 * A PgpException subtype that carries a code and text, with an optional cause.
 */
package DormeTo;

class EncodingException extends PgpException {
	EncodingException(Throwable t, int code, String text) { super(t, code, text); }
	EncodingException(int code, String text) { super(code, text); }
}
