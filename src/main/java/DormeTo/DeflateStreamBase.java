/*
 * Compresses bytes through a Compressor and writes the output to a ByteSink, and XORs each output
 * byte with a key stream first when one is set. deflateBytes feeds input in slices of at most 1000
 * bytes and drains the compressor through a shared 4096-byte buffer. flushStream and finishStream
 * drain it further and then flush the sink. writeShort, writeInt and writeLong write straight to
 * the sink in little-endian order, bypassing both the compressor and the key stream.
 */
package DormeTo;

import java.io.IOException;

class DeflateStreamBase
{
    /** Key bytes XORed over compressed output; updated with each byte before the XOR. */
    interface KeyStream {
        byte nextByte();

        void update(byte b);
    }

    protected KeyStream keyStream;
    private byte buffer[];
    protected Compressor deflater;
    protected ByteSink output;
    public DeflateStreamBase(ByteSink out, Compressor deflater)
    {
        output = out;
        buffer = new byte[4096];
        this.deflater = deflater;
    }

	public DeflateStreamBase(ByteSink out) {
		this(out, new DeflateCompressor());
	}
     
	/**
	 * Only a DeflateCompressor accepts a level; for any other Compressor the call does nothing.
	 */
	public void setLevel(int level) {
		if (deflater instanceof DeflateCompressor)
			((DeflateCompressor) deflater).setLevel(level);
	}
	
	private int readChunk() throws IOException {
		int i = deflater.deflate(buffer, 0, buffer.length);
		writeProcessed(buffer, i);
		return i;
	}

	public void writeProcessed(byte data[], int len) throws IOException {
		// apply encryption to input
		if (keyStream != null) {
			for (int i = 0; i < len; i++) {
				// The key byte is taken before update is called, and update receives the
				// unencrypted byte.
				byte encrypted = (byte) (data[i] ^ keyStream.nextByte());
				keyStream.update(data[i]);
				data[i] = encrypted;
			}
		}

		if (len > 0)
			output.write(data, 0, len);
	}

	public void deflateBytes(byte data[], int off, int len) throws IOException {
		while (len > 0) {
			// Input is fed in slices of at most 1000 bytes: 2500 bytes go in as 1000, 1000 and
			// then 500.
			int nLen = len >= 1000 ? 1000 : len;
			deflater.setInput(data, off, nLen);
			while (!deflater.needsInput()) {
				int r = readChunk();
				// A chunk that yields no bytes while the compressor still needs no input means no
				// progress, so this throws instead of looping forever.
				if (r <= 0 && !deflater.needsInput())
					throw new IOException("Failed to deflate input.");
			}
			
			off += nLen;
			len -= nLen;
		} 
	}

	public void finishStream() throws IOException {
		deflater.finish();
		while (!deflater.isFinished())
			readChunk();
		output.flush();
	}
	
	public void closeOutput() throws IOException {
		output.close();
	}

	public void flushStream() throws IOException {
		deflater.flush();
		while (!deflater.isFlushed()) {
			int r = readChunk();
			if (r <= 0 && !deflater.isFlushed())
				throw new ExceptionUtil(199, "Unable to deflate all input.");
		}
		// After the flush completes, any bytes still held by the deflater are drained and written
		// through the key stream like the rest.
		int r = deflater.drain(buffer, 0, buffer.length);
		if (r > 0)
			writeProcessed(buffer, r);
		output.flush();
	}

	protected void writeShort(int s) throws IOException {
		// Low byte first: 0x1234 is written as 0x34 and then 0x12.
		output.writeByte((byte) s);
		output.writeByte((byte) (s >> 8));
	}

	protected void writeInt(int i) throws IOException {
		writeShort(i);
		writeShort(i >> 16);
	}

	protected void writeLong(long l) throws IOException {
		// The low 32 bits go first and the high 32 bits second, so the whole value is
		// little-endian.
		writeInt((int) l);
		writeInt((int) (l >> 32));
	}    
}
