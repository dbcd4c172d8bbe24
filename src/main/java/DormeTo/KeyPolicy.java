package DormeTo;

/**
 * Handed to PgpKey.addCertification; the certification carries no options beyond its type.
 */
public class KeyPolicy {
}
