package DormeTo;

/** EncryptedPrivateKeyInfo, kept as read. */
class ShroudedKeyBagContent extends AsnElement {
    public ShroudedKeyBagContent() {
        tag = 0x30;
    }
}
