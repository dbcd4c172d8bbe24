/*
 * Builds and parses a fixed 16-byte packet header. The header starts with a signature byte,
 * followed by flags, a stream id, the total length, a sequence id and an ack, and may be trailed
 * by a payload. buildHeader writes every multi-byte field low byte first. parseHeader reads the
 * fields back as unsigned values into a PacketHeader. readPayload then takes the payload out of
 * the same bytes, using that header's flags and length.
 */
package DormeTo;

class PacketHeaders
{
    public static final short SIGNATURE = 83;

    public static final short HEADER_SIZE = 16;

    public static final long FLAG_ONE = 1;
    public static final long FLAG_TWO = 2;
    public static final long FLAG_FOUR = 4;
    public static final long FLAG_PAYLOAD = 8;

    public static boolean isValid(byte[] data)
    {
        // Checks only the first byte; a null or empty array is invalid.
        return (data != null && data.length > 0 && data[0] == SIGNATURE);
    }

    public static byte[] buildHeader(byte flags, short streamId, int sequenceId, int ack, byte[] payload, int payloadSize)
    {
        // The length covers header plus payload only when FLAG_PAYLOAD is set. A 10-byte payload
        // with flags 8 gives 26, stored as bytes 26, 0, 0, 0 at offsets 4 to 7. Without the flag
        // the length is 16 and the payload is left out.
        int totalLength = HEADER_SIZE + ((payload != null && (flags & FLAG_PAYLOAD) > 0) ? payload.length : 0);

        byte[] data = new byte[HEADER_SIZE + ((payload != null && (flags & FLAG_PAYLOAD) > 0) ? payload.length : 0)];
        data[0] = (byte) SIGNATURE;
        data[1] = flags;
        data[3] = (byte) ((streamId >>> 8) & 0xFF);
        data[2] = (byte) (streamId & 0xFF);

        data[4] = (byte) (totalLength & 0xFF);
        data[5] = (byte) ((totalLength >>> 8) & 0xFF);
        data[6] = (byte) ((totalLength >>> 16) & 0xFF);
        data[7] = (byte) ((totalLength >>> 24) & 0xFF);

        data[11] = (byte) ((sequenceId >>> 24) & 0xFF);
        data[10] = (byte) ((sequenceId >>> 16) & 0xFF);
        data[9] = (byte) ((sequenceId >>> 8) & 0xFF);
        data[8] = (byte) (sequenceId & 0xFF);
        
        data[15] = (byte) ((ack >>> 24) & 0xFF);
        data[14] = (byte) ((ack >>> 16) & 0xFF);
        data[13] = (byte) ((ack >>> 8) & 0xFF);
        data[12] = (byte) (ack & 0xFF);
        
        // The payload is copied only with FLAG_PAYLOAD set; payloadSize may not exceed its length.
        if (payload != null && (flags & FLAG_PAYLOAD) > 0)
            System.arraycopy(payload, 0, data, HEADER_SIZE, payloadSize);
        return data;
    }

    public static void readPayload(PacketHeader h, byte[] data) throws PacketException
    {
        ByteReader stream = new ByteReader(data);

        try
        {

            stream.skip(HEADER_SIZE);

            if ((h.flags & FLAG_PAYLOAD) > 0)
            {
                // The payload size is the stated length minus the header. The size check throws
                // before any read when the data is shorter than that length.
                int size = (int) ((h.length) - HEADER_SIZE);

                if (data.length < h.length)
                {
                    throw new PacketException(1, PacketMessages.invalidSizeMessage(size, data.length));
                }
                h.payload = stream.readBytes(size);
            }
        }
        catch (Exception ex)
        {
            // Every failure in this method, the size error above included, is wrapped into a
            // PacketException with code 1.
            throw new PacketException(1, ExceptionUtil.messageOf(ex));
        }
    }

    public static PacketHeader parseHeader(byte[] data) throws PacketException
    {
        // returns null when the signature does not match
        ByteReader stream = new ByteReader(data);

        try
        {
            PacketHeader h = new PacketHeader();
            h.signature = (byte) stream.readByte();

            if (h.signature != SIGNATURE)
                return null;

            h.flags = (byte) stream.readByte();
            // The masks turn signed reads into unsigned values, so a length read as -1 becomes
            // 4294967295.
            h.streamId = (0xffff & stream.readShort());
            h.length = 0xffffffffL & stream.readInt();
            h.sequenceId = 0xffffffffL & stream.readInt();
            h.ack = 0xffffffffL & stream.readInt();
            
            h.rawHeader = new byte[HEADER_SIZE];
            
            if (data != null && data.length >= HEADER_SIZE)
                System.arraycopy(data, 0, h.rawHeader, 0, HEADER_SIZE);
            
            return h;
        }
        catch (Exception ex)
        {
            throw new PacketException(1, ExceptionUtil.messageOf(ex));
        }
    }
}
