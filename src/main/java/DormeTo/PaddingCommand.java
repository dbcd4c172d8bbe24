/*
 * An AsnElement of length 5 whose encoded form is its single length byte.
 */
package DormeTo;

class PaddingCommand extends AsnElement 
{
    public PaddingCommand() { length = 5;  }
    
    @Override
    public void encode(Packet stream) throws ExceptionUtil { stream.writeByte(length); }   
    /**
     * Reads and discards one byte before verifying the tag.
     */
    @Override
    public void decodeFrom(Packet stream) throws ExceptionUtil { stream.readByte(); checkTag(stream); }
}
