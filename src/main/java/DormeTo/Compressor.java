/*
 * There are two ways to end: finish ends the stream for good, which isFinished reports, while
 * flush ends only the pending output, which isFlushed reports, with drain returning what remains.
 */
package DormeTo;

/** A compressor fed with setInput, drained with deflate; flush and finish end the pending data. */
interface Compressor {
	void setInput(byte[] buf, int off, int len);

	boolean needsInput();

	/** Takes all pending input and returns up to len bytes of output. */
	int deflate(byte[] buf, int off, int len);

	void finish();

	boolean isFinished();

	/** Sync flush: everything given so far becomes output, ending on a byte boundary. */
	void flush();

	boolean isFlushed();

	/** Returns output still pending after a flush. */
	int drain(byte[] buf, int off, int len);
}
