/*
 * Wraps an input stream, counts the bytes read through it, and reports progress to a listener,
 * scaled into the range startProgress to endProgress. Callbacks are made while holding a lock on
 * the given connection object.
 */
package DormeTo;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {

	private InputStream inputStream;

	private long bytesTotal;
	private long bytesTransferred = 0;
	private long bytesReported = 0;
	private long transferThreshold;

	private Object connection;
	private ProgressListener progressListener;

	private int startProgress;
	private int endProgress;

	ProgressInputStream(InputStream inputStream, long contentLength, int startProgress, int endProgress, ProgressListener progressListener, Object connection) {
		this.inputStream = inputStream;
		this.bytesTotal = contentLength;
		this.startProgress = startProgress;
		this.endProgress = endProgress;
		this.progressListener = progressListener;
		this.connection = connection;
		// Bytes per progress unit. For example, 5000 bytes over the range 20 to 70 gives 100, so a
		// report is sent after more than 100 new bytes. With an empty or reversed range it is one
		// million bytes.
		this.transferThreshold = (endProgress > startProgress) ? bytesTotal / (endProgress - startProgress) : 1000000;
	}

	private void reportProgress(int numBytes) {
		bytesTransferred += numBytes;
		// Example: with 2600 of 5000 bytes read over the range 20 to 70, the listener gets 20 +
		// 2600 * 50 / 5000 = 46.
		if (bytesTransferred - bytesReported > transferThreshold) {
			synchronized(connection) {
				if (bytesTotal != 0)
					// avoid division by zero
					progressListener.onProgress(startProgress + ((int)((bytesTransferred * (endProgress - startProgress)) / bytesTotal)));
				// Updated even when the total is zero, so the threshold test is measured from this
				// point next time.
				bytesReported = bytesTransferred;
			}
		}
	}

	@Override
	public int read() throws IOException {
		int ch = inputStream.read();
		reportProgress(1);
		return ch;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int numBytes = inputStream.read(buffer);
		reportProgress(numBytes);
		return numBytes;
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException {
		int numBytes = inputStream.read(buffer, offset, len);
		reportProgress(numBytes);
		return numBytes;
	}

	@Override
	public long skip(long numBytes) throws IOException {
		long numSkipped = inputStream.skip(numBytes);
		// Skipped bytes count toward the total but trigger no report until a later read.
		bytesTransferred += numSkipped;
		return numSkipped;
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}
}
