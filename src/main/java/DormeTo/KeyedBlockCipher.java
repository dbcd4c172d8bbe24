package DormeTo;

class KeyedBlockCipher extends BlockCipherModeBase {
    private int[] keyWords;

    KeyedBlockCipher(byte[] key, byte[] iv, int mode, int padding) {
        // The block size is fixed at 8 bytes, so outputBuffer is always 8 bytes long.
        super(iv, 8, 8, mode, padding);
        this.keyWords = BlockCipherCore.expandKey(key);

        this.initialized = true;
        this.finished = true;
    }

    @Override
    protected void applyKeySchedule() throws Exception {
        // Modes 3 and 4 decrypt (ECB and CBC), as in the other cipher classes. All other modes
        // run encryptBlock.
        if (this.mode != 4 && this.mode != 3) {
            BlockCipherCore.encryptBlock(this.outputBuffer, this.keyWords);
        } else {
            BlockCipherCore.decryptBlock(this.outputBuffer, this.keyWords);
        }

    }
}
