/*
 * An output target for byte ranges and single bytes, with flush, close and an on/off flag.
 */
package DormeTo;

import java.io.IOException;

interface ByteSink {

  void setFlag(boolean onOff);

  void write(byte[] bytes, int offset, int len) throws IOException;

  void writeByte(byte b) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

}
