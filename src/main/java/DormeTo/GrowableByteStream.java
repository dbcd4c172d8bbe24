/*
 * Byte input stream over an in-memory array that can be enlarged while it is being read. The
 * position field marks the next unread byte. Single-byte read drives all reading and trims
 * consumed bytes from the front once more than 64 KiB have been read.
 */
package DormeTo;

import java.io.IOException;
import java.io.InputStream;

class GrowableByteStream extends InputStream
{
  int   position = 0;
  byte[] buffer   = null;

  public GrowableByteStream(byte[] data)
  {
    this.buffer = data;
  }

  public void append(byte[] data, int start, int len)
  {
    // The buffer grows only to exactly position + len; for example, length 10, position 4 and len
    // 8 give a new length of 12, with the old bytes kept at the front.
    if (len + this.position > this.buffer.length)
    {
      byte[] b = new byte[this.buffer.length];
      System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
      this.buffer = new byte[len + this.position];
      System.arraycopy(b, 0, this.buffer, 0, b.length);
    }
    // The copy starts at the read position, and position does not move, so these bytes are the
    // next ones read.
    System.arraycopy(data, start, this.buffer, this.position, len);
  }

  @Override
  public int read()
  {
    // drop already consumed bytes once enough of them have piled up
    if (this.position > 65536)
    {
      // The unread tail becomes the whole buffer and position returns to 0, so later appends and
      // reads see the same unread bytes.
      byte[] b = new byte[this.buffer.length - this.position];
      System.arraycopy(this.buffer, this.position, b, 0, this.buffer.length - this.position);
      this.buffer = b;
      this.position = 0;
    }
    if (this.position < this.buffer.length)
    {
      // Masking with 0xFF returns the byte as 0 to 255, keeping -1 free to mean end of data.
      return this.buffer[(this.position++)] & 0xFF;
    }
    return -1;
  }

  @Override
  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int x = 0;
    for (int value = -1; x < len; x++)
    {
      value = read();
      if (value == -1)
      {
        break;
      }
      // With a null array, up to len bytes are still consumed and counted, just not stored.
      if (b != null)
      {
        b[(off + x)] = ((byte)value);
      }
    }
    // The count of bytes copied is returned, and it is 0 when no data remain.
    return x;
  }
}
