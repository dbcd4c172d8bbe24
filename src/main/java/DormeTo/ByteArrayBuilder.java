/*
 * append is another name for write, so the bytes collect in the stream's growing buffer.
 */
package DormeTo;

import java.io.ByteArrayOutputStream;

/** A byte array built by appending. */
class ByteArrayBuilder extends ByteArrayOutputStream {
	public void append(byte[] b, int off, int len) {
		write(b, off, len);
	}
}
