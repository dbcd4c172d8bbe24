package DormeTo;

/** The attribute set closing a bag, under the name Pkcs12EncryptedContent uses. */
class MacData extends Pkcs12AttributeSet {
}
