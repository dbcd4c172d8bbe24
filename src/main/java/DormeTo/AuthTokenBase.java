/*
 * Holds only the encoding mode, which is 0 unless a subclass changes it.
 */
package DormeTo;

/** Base of SASL token builders. An encodingMode of -1 leaves tokens unencoded; else Base64. */
class AuthTokenBase {
	protected int encodingMode = 0;
}
