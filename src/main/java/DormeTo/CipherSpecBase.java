/*
 * Declares only an empty public constructor; all other behavior comes from CipherSpec.
 */
package DormeTo;

public class CipherSpecBase  extends CipherSpec{
    public CipherSpecBase()
    {
    }

}
