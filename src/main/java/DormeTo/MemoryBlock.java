/*
 * Stores longs in a byte array, most significant byte first.
 */
package DormeTo;

/** A block of bytes holding records; longs are big-endian. */
class MemoryBlock {
    byte[] bytes;

    long readLong(int offset) {
        long v = 0;
        for (int i = 0; i < 8; i++)
            v = (v << 8) | (bytes[offset + i] & 0xFF);
        return v;
    }

    void writeLong(int offset, long value) {
        for (int i = 7; i >= 0; i--, value >>>= 8)
            bytes[offset + i] = (byte) value;
    }
}
