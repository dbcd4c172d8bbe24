/*
 * Gives the CryptoTransform contract a second name and adds no members of its own.
 */
package DormeTo;

interface BlockProcessor extends CryptoTransform {
}
