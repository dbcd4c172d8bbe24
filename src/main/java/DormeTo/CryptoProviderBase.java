/*
 * Subclasses give their own name and list and build algorithms in five families: asymmetric, hash,
 * keyed hash, random number generator and symmetric. Each list or lookup may fail with
 * CryptoException2.
 */
package DormeTo;

import java.util.List;

/** A source of crypto algorithms by name. */
abstract class CryptoProviderBase {
	protected static Object instantiate(Class<?> type) throws Exception {
		// Needs an accessible no-argument constructor: a missing one throws NoSuchMethodException,
		// and an error inside it arrives wrapped in InvocationTargetException.
		return type.getDeclaredConstructor().newInstance();
	}

	public abstract String getName();

	/**
	 * The lists are raw types, so their element type is not checked at compile time.
	 */
	public abstract List getAsymmetricAlgorithms() throws CryptoException2;

	public abstract List getHashAlgorithms() throws CryptoException2;

	public abstract List getKeyedHashAlgorithms() throws CryptoException2;

	public abstract List getRandomNumberGenerators() throws CryptoException2;

	public abstract List getSymmetricAlgorithms() throws CryptoException2;

	public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException2;

	public abstract Digest2 getHashAlgorithm(String name) throws CryptoException2;

	public abstract DigestBase getKeyedHashAlgorithm(String name) throws CryptoException2;

	public abstract RandomNumberGenerator getRandomNumberGenerator(String name) throws CryptoException2;

	public abstract SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException2;
}
