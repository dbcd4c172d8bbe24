/*
 * Plain holder of parsed frame header fields, the raw header bytes and the payload.
 */
package DormeTo;

/** The fields of a 16-byte frame header (see PacketHeaders), and the payload that follows it. */
class PacketHeader {
	public byte signature;
	public byte flags;
	public int streamId;
	public long length;
	public long sequenceId;
	public long ack;
	public byte[] rawHeader;
	public byte[] payload;
}
