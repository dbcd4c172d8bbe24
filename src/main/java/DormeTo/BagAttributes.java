package DormeTo;

/** The optional attribute set closing a SafeBag. */
class BagAttributes extends Pkcs12AttributeSet {
}
