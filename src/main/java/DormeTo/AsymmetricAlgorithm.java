/*
 * An empty public type; it declares no fields or methods of its own.
 */
package DormeTo;

public class AsymmetricAlgorithm {
}
