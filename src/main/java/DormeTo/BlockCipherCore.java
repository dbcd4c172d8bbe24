package DormeTo;

/** CipherCore's XTEA block function, under the name KeyedBlockCipher uses. */
class BlockCipherCore extends CipherCore {
}
