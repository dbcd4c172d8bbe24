/*
 * The constructor sets only the element tag, 0x30, and leaves all other state to AsnElement.
 */
package DormeTo;

/** SEQUENCE { certId, [0] certValue }, kept as read. */
class CertBagContent extends AsnElement {
    public CertBagContent() {
        tag = 0x30;
    }
}
