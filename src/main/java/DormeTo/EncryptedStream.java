package DormeTo;

class EncryptedStream
    extends CipherStream
{
    private Keystream buffer = new Keystream();

    /**
     * Both input and output are enabled; writeBuffer XORs the buffered data with a keystream set
     * from key.
     */
    EncryptedStream(byte[] key, byte[] inputData, int start, int size)
    {
        super(inputData, 8, 8, start, size);
        buffer.setKey(key);
        this.ready = true;
        inputEnabled = true;
        outputEnabled = true;
    }

    @Override
    protected void writeBuffer() throws Exception
    {
        XorCipher.xorWithStreamAlt(data, buffer);
    }
}
