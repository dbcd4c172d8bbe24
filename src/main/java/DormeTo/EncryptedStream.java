/*
 * A cipher stream that transforms each buffer by XOR-ing it with a keystream keyed in the
 * constructor. Input and output are both enabled from the start.
 */
package DormeTo;

class EncryptedStream
    extends CipherStream
{
    private Keystream keystream = new Keystream();

    EncryptedStream(byte[] key, byte[] inputData, int start, int size)
    {
        super(inputData, 8, 8, start, size);
        keystream.setKey(key);
        this.ready = true;
        inputEnabled = true;
        outputEnabled = true;
    }

    @Override
    protected void writeBuffer() throws Exception
    {
        XorCipher.xorWithStream(data, keystream);
    }
}
