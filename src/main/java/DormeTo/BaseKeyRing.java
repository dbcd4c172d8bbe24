package DormeTo;

/**
 * Common base of a single OpenPGP key (PgpKey) and a set of keys (KeyRing).
 */
public abstract class BaseKeyRing {
}
