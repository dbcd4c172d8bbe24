/*
 * Adapts an inflater engine to InputStream. Compressed bytes are read from in, up to 4096 at a
 * time, and fed to the engine until it produces output or reports that it is finished.
 */
package DormeTo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates a stream read from another InputStream; with zlib set, a zlib stream whose 2-byte
 * header is skipped. In stream mode a read that runs out of input returns 0 and can be retried
 * once more input has arrived; otherwise running out is an error.
 */
class ZlibInputStream extends InputStream {
	private final InputStream in;
	private final InflaterEngine engine = new InflaterEngine();
	private final byte[] buffer = new byte[4096];
	private boolean streamMode;
	private boolean zlib;
	/**
	 * Counts header bytes still to discard. It drops only after a byte is actually read, so a read
	 * retried in stream mode resumes the skip where it stopped.
	 */
	private int headerLeft = 2;

	public ZlibInputStream(InputStream in) throws IOException {
		this.in = in;
	}

	public void setStreamMode(boolean streamMode) {
		this.streamMode = streamMode;
	}

	public void setZlib(boolean zlib) {
		this.zlib = zlib;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// A read that returns 0 in stream mode is reported here as -1, the same as end of stream.
		return read(b, 0, 1) > 0 ? b[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		for (; zlib && headerLeft > 0; headerLeft--)
			if (in.read() < 0)
				return endOfInput();
		// New input is fetched only when the engine yields nothing and is not finished, so data
		// already handed to it is drained before in is read again.
		while (true) {
			int n = engine.inflate(b, off, len);
			if (n > 0)
				return n;
			if (engine.isFinished())
				return -1;
			int r = in.read(buffer, 0, buffer.length);
			if (r <= 0)
				return endOfInput();
			engine.setInput(buffer, 0, r);
		}
	}

	private int endOfInput() {
		// Outside stream mode, the engine's failEarly is called before 0 is returned.
		if (!streamMode)
			engine.failEarly();
		return 0;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
