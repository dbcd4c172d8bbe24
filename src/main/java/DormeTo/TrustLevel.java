package DormeTo;

/**
 * Passed along with a subkey signature to its verification; it carries no data.
 */
class TrustLevel {
}
