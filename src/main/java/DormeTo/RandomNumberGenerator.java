/*
 * Declares the public class RandomNumberGenerator with no members of its own.
 */
package DormeTo;

public class RandomNumberGenerator {
}
