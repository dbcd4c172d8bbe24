/*
 * Holds one ASN.1 element as a tag plus raw content bytes and moves it to and from a Packet.
 * encode writes the content under the tag; decode and decodeFrom read one element back and, when
 * checkType is on, reject a tag that differs in anything but the constructed bit. toBytes encodes
 * into a fresh Packet and records that packet's header length as a side effect.
 */
package DormeTo;

class AsnElement 
{
    int tag = 5;
    byte[] content = new byte[0];

    public static final int ERROR_CODE = 222;
    boolean checkType = true;
    /**
     * Set only by toBytes, so it stays 0 until the element has been encoded at least once.
     */
    int headerLength = 0;
    boolean defined = true;
    int length;

    public void setTag(int newTag)
    {
        this.tag = newTag;
    }

    public void setCheckType(boolean check)
    {
        this.checkType = check;
    }

    public void setDefined(boolean defined)
    {
        this.defined = defined;
    }
        
    public boolean isDefined() 
    {
        return defined;
    }

    public void encode(Packet p) throws ExceptionUtil
    {
        p.writeElement(this.content, tag);
    }

    public void decode(byte[] data) throws ExceptionUtil
    {
        this.decodeFrom(new Packet(data));
    }

    public void decodeFrom(Packet p) throws ExceptionUtil
    {
        p.beginRead();
        this.content = p.readElement();
        
        if (checkType)
            this.checkTag(p);
    }

    public byte[] toBytes() throws ExceptionUtil
    {
        Packet p = new Packet();
        this.encode(p);
        byte[] data = p.toByteArray();
        headerLength = p.getHeaderLength();
        return data;
    }

    // compares the tags while ignoring the constructed bit (0x20)
    protected void checkTag(Packet p) throws ExceptionUtil
    {
        // An expected 0x10 matches a found 0x30, because 48 & ~32 is 16; an expected 2 against a
        // found 4 throws.
        if ((p.getLastTag() & ~32) != (tag & ~32))
        {
            throw new ExceptionUtil(
                ERROR_CODE, "ASN type mismatch. Expected: " + tag + 
                " Found: " + p.getTag());
        }
    }

    protected void checkTagExact(Packet p) throws ExceptionUtil
    {
        if (p.getTag() != tag)
        {
            throw new ExceptionUtil(
                ERROR_CODE,
                "ASN type mismatch. Expected: " + tag + " Found: " + p.getTag());
        }
    }

    protected void readTag(Packet p)
    {
        tag = p.getLastTag();
    }
}
