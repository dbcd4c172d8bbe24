/*
 * Package-private cipher that adds nothing to CipherBase; all its behaviour is inherited.
 */
package DormeTo;

class BasicCipher extends CipherBase
{

}
