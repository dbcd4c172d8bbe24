package DormeTo;

/**
 * Passed along with a user id signature to its verification; it carries no data.
 */
class SubkeyTrust {
}
