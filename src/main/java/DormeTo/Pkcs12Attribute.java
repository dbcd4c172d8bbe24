/*
 * Sets the DER SEQUENCE tag so that an attribute is handled as a constructed sequence.
 */
package DormeTo;

/** SEQUENCE { attrId OBJECT IDENTIFIER, attrValues SET OF ANY }, kept as encoded. */
class Pkcs12Attribute extends AsnElement2 {
    public Pkcs12Attribute() {
        tag = 0x30;
    }
}
