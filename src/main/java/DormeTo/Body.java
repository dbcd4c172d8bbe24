/*
 * Adds nothing to AsnElement2 and serves only as a distinct type.
 */
package DormeTo;

class Body extends AsnElement2 {
}
