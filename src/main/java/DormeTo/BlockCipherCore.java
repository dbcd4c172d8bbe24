package DormeTo;

/** Not identifiable from the code either: CipherCore's XTEA block function. */
class BlockCipherCore extends CipherCore {
}
