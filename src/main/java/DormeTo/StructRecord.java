package DormeTo;

/**
 * Without a memory block the value lives in a field; with one it is the long at offset + 8.
 */
class StructRecord extends MemoryStruct
{
    private long value;
    private StructRecord previous;
    private StructRecord next;

    public StructRecord(MemoryBlock memory, int offset)
    {
        super(memory, offset);
    }

    public StructRecord()
    {
    }

    public long getValue()
    {
        if (this.memory == null)
        {
            return value;
        }
        return this.memory.readLong(this.offset + 8);
    }

    public void setValue(long newValue)
    {
        if (this.memory == null)
        {
            value = newValue;
        }
        else
        {
            this.memory.writeLong(offset + 8, newValue);
        }
    }
    
    /**
     * The pointer copies the offset, so a later advance on the record does not move it.
     */
    public static StructPointer toPointer(StructRecord r)
    {
        return new StructPointer(r.memory, r.offset);
    }
    
    // moves the offset forward by the given number of 16-byte records
    public int advance(int count)
    {
        // From offset 0, advance(3) gives 48; a negative count moves back.
        this.offset += (count * 16);
        return this.offset;
    }
}
