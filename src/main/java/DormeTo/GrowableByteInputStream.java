/*
 * InputStream over a byte array that append can enlarge and that compacts itself as bytes are
 * read. Both read overloads loop over the single-byte read, so the compaction also happens during
 * bulk reads.
 */
package DormeTo;

import java.io.IOException;
import java.io.InputStream;

class GrowableByteInputStream extends InputStream {
	int position = 0;
	byte[] buffer = null;
	
	public GrowableByteInputStream(byte[] buffer) {
		this.buffer = buffer;
	}
	
	public void append(byte[] buffer, int offset, int count) {
		// When the write would run past the array's end, the array is replaced by one exactly
		// count + position long and the old contents are copied in. The incoming bytes are written
		// starting at the current read position.
		if (count + position > this.buffer.length) {
			byte[] copyBuffer = new byte[this.buffer.length];
			System.arraycopy(this.buffer, 0, copyBuffer, 0, this.buffer.length);
			
			this.buffer = new byte[count + position];
			
			System.arraycopy(copyBuffer, 0, this.buffer, 0, copyBuffer.length);
		}
		
		System.arraycopy(buffer, offset, this.buffer, position, count); 
	}
	
	@Override
	public int read() {
		// discard the bytes before the read position once enough have been consumed
		if (position > 65536) {
			// Example: with position 70000 and a 100000-byte array, the 30000 unread bytes move to
			// a new array and position becomes 0.
			byte[] newBuffer = new byte[buffer.length - position];
			System.arraycopy(buffer, position, newBuffer, 0, buffer.length - position);
			
			buffer = newBuffer;
			position = 0;
		}
		
		// Masking with 0xff gives 0 to 255, so a stored byte of -1 is not taken for end of stream.
		return position < buffer.length ? buffer[position++] & 0xff : -1;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		// Returns how many bytes were read, which is 0 rather than -1 at end of stream. A null
		// buffer still consumes the bytes, so they are skipped.
		int result = 0;
		
		for (int i = 0; i < count; i++) {
			int value = read();
			if (value == -1) {
				break;
			}
			
			result = i + 1;
			if (buffer != null) {
				buffer[offset + i] = (byte)value;
			}
		}
		
		return result;
	}
}
