package DormeTo;

/** The optional last part of a record: absent until set present. */
class Tail extends AsnElement2 {
    public Tail() {
        setPresent(false);
    }
}
