/*
 * Adds nothing to AsnElement2; only its distinct type sets it apart.
 */
package DormeTo;

class Header extends AsnElement2 {
}
