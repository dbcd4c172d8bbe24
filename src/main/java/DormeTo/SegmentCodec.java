/*
 * Serializes and parses a segment made of a header, a body and a trailing status integer. encode
 * writes all three into a scratch buffer and then copies its bytes out; decode parses them in
 * order and returns the index reached as soon as a part is incomplete.
 */
package DormeTo;

class SegmentCodec extends Segment
{
	HeaderCodec headerCodec;
	BodyCodec bodyCodec;

	public SegmentCodec()
	{
		headerCodec = new HeaderCodec();
		bodyCodec = new BodyCodec();
		status = 48;
	}

	@Override
	public void encode(PacketBuffer buf) throws PgpException
	{
		PacketBuffer buffer = new PacketBuffer();
		headerCodec.encode(buffer);
		bodyCodec.encode(buffer);
		buffer.writeInt(status);
		buf.writeBytes(buffer.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int startIdx)
	{
		startIdx = headerCodec.parse(data, startIdx);
		if (!headerCodec.complete)
			return startIdx;

		startIdx = bodyCodec.parse(data, startIdx);
		if (!bodyCodec.complete)
			return startIdx;

		return decodeStatus(data, startIdx);
	}
}
