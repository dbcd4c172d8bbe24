/*
 * Collects the inputs through setters, defaulting to HMACSHA1, one iteration and empty secret and
 * seed. derive then wraps the named HMAC in PasswordKeyDeriver to produce the key bytes.
 */
package DormeTo;

/**
 * The iterated HMAC key derivation of PseudoRandomFunction: PBKDF2 (RFC 2898) with the named
 * HMAC, the secret as password and the seed as salt.
 */
class MacKeyDeriver {
	private String algorithm = "HMACSHA1";
	private int outputBits = 0;
	private byte[] secret = new byte[0];
	private int iterations = 1;
	private byte[] seed = new byte[0];

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setOutputBits(int outputBits) {
		this.outputBits = outputBits;
	}

	public void setSecret(byte[] secret) {
		this.secret = secret;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public void setSeed(byte[] seed) {
		this.seed = seed;
	}

	public byte[] derive() throws CryptoException {
		DigestBase mac = (DigestBase) HmacBase.getInstance(algorithm);
		// The bit count is cut to whole bytes: 160 asks for 20 bytes and 12 for 1, while the
		// default 0 asks for none.
		return new PasswordKeyDeriver(mac, secret, seed, iterations).deriveBytes(outputBits / 8);
	}
}
