package DormeTo;

/**
 * OpenPGP algorithm ids (RFC 4880 section 9) accepted when a key is created.
 */
class AlgorithmIds {
	// MD5, SHA1, RIPEMD160, SHA256, SHA384, SHA512, SHA224
	static final int[] HASH_ALGORITHMS = { 1, 2, 3, 8, 9, 10, 11 };
	// IDEA, 3DES, CAST5, Blowfish, AES128, AES192, AES256, Twofish
	static final int[] SYMMETRIC_ALGORITHMS = { 1, 2, 3, 4, 7, 8, 9, 10 };
	// RSA, ElGamal, DSA
	static final int[] PUBLIC_KEY_ALGORITHMS = { 1, 16, 17 };
}
