/*
 * Passes written bytes to the DeflateStreamBase deflater through a ByteSink that forwards to out,
 * and keeps a running Adler-32 of the uncompressed bytes. setZlib must be called before the first
 * write, flush or close, because start emits the header at most once.
 */
package DormeTo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflates what is written into an OutputStream. With zlib set, the output is a zlib stream
 * (RFC 1950): a 2-byte header, the blocks, and the Adler-32 of the data, big-endian, at close.
 */
class ZlibOutputStream extends DeflateStreamBase {
	private boolean zlib;
	private boolean started;
	private int adler1 = 1;
	private int adler2 = 0;

	public ZlibOutputStream(final OutputStream out) {
		super(new ByteSink() {
			public void setFlag(boolean onOff) {
			}

			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void writeByte(byte b) throws IOException {
				out.write(b);
			}

			public void flush() throws IOException {
				out.flush();
			}

			public void close() throws IOException {
				out.close();
			}
		});
	}

	public void setZlib(boolean zlib) {
		this.zlib = zlib;
	}

	/**
	 * Marks the stream started even when zlib is off, so turning zlib on later never inserts a
	 * header partway through.
	 */
	private void start() throws IOException {
		if (zlib && !started) {
			output.writeByte((byte) 0x78);
			output.writeByte((byte) 0x9c);
		}
		started = true;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		start();
		// Both sums are reduced mod 65521 on every byte. Writing the single byte 'a' (97) makes
		// adler1 98 and adler2 98, which gives the checksum 0x00620062.
		for (int i = off; i < off + len; i++) {
			adler1 = (adler1 + (b[i] & 0xff)) % 65521;
			adler2 = (adler2 + adler1) % 65521;
		}
		deflateBytes(b, off, len);
	}

	public void flush() throws IOException {
		start();
		flushStream();
	}

	public void close() throws IOException {
		start();
		finishStream();
		// adler2 forms the high 16 bits and adler1 the low 16. They are written most significant
		// byte first, after finishStream and before the sink is closed.
		if (zlib)
			for (int shift = 24; shift >= 0; shift -= 8)
				output.writeByte((byte) ((adler2 << 16 | adler1) >>> shift));
		closeOutput();
	}
}
