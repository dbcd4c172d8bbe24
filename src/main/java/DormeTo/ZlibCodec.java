/*
 * Compresses and decompresses zlib-format data through long-lived streams created on first use.
 * deflate writes into a ZlibOutputStream, flushes it, and returns only the bytes produced by that
 * call, so successive calls continue one compressed stream. setInput appends to a growable buffer
 * that a ZlibInputStream reads. inflate feeds its input and reads until no more output comes.
 * closeStreams closes both sides.
 */
package DormeTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ZlibCodec {
	private ByteArrayOutputStream m_outBuf;
	private GrowableByteStream m_inBuf;
	private ZlibOutputStream m_out;
	private ZlibInputStream m_in;
	private int m_compressionLevel;

	public ZlibCodec() {
		// Level 4 applies unless setCompressionLevel is called before the first deflate, because
		// the level is set only when the output stream is created.
		m_compressionLevel = 4;
	}

	public byte[] compress(byte data[])
			throws CompressionException {
		return deflate(data, 0, data.length);
	}

	public byte[] deflate(byte data[], int off, int len)
			throws CompressionException {
		try {
			if (m_outBuf == null) {
				m_outBuf = new ByteArrayOutputStream();
				m_out = new ZlibOutputStream(m_outBuf);
				m_out.setZlib(true);
				m_out.setLevel(m_compressionLevel);
			}

			m_out.write(data, off, len);
			m_out.flush();
			byte result[] = m_outBuf.toByteArray();
			// Resetting after copying means each call returns its own output and none from earlier
			// calls.
			m_outBuf.reset();
			return result;
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	public byte[] inflate(byte data[], int off, int len)
			throws CompressionException {
		setInput(data, off, len);
		byte chunk[] = new byte[2000];
		ByteArrayBuilder result = new ByteArrayBuilder();
		int n;
		// Reads 2000-byte chunks until read returns 0 or less; a 4500-byte result arrives as 2000,
		// 2000 and then 500.
		while ((n = readOutput(chunk, 0, chunk.length)) > 0)
			result.append(chunk, 0, n);
		return result.toByteArray();
	}

	public void setInput(byte data[], int off, int len) {
		try {
			if (m_inBuf == null) {
				// The first input is copied into a new buffer, and later input is appended, so the
				// inflater reads one continuous stream.
				m_inBuf = new GrowableByteStream(ByteUtil.copyRange(data, off, len));
				m_in = new ZlibInputStream(m_inBuf);
				m_in.setStreamMode(true);
				m_in.setZlib(true);
			} else {
				m_inBuf.append(data, off, len);
			}
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	public int readOutput(byte data[], int off, int len) {
		try {
			return m_in.read(data, off, len);
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	public void closeStreams() {
		try {
			if (m_out != null)
				m_out.close();
			if (m_in != null)
				m_in.close();
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	public void setCompressionLevel(int level) {
		m_compressionLevel = level;
	}

}
