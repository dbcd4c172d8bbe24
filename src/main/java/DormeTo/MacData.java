package DormeTo;

/** The attribute set closing a bag, under the name SafeBag uses. */
class MacData extends Pkcs12AttributeSet {
}
