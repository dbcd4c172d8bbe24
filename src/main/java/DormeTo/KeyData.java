/*
 * A plain mutable holder: callers assign the numbers directly and the password through
 * setPassword.
 */
package DormeTo;

import java.math.BigInteger;

/** The numbers of a DSA key and the password it was given with. */
class KeyData {
    BigInteger p, q, g, x, y;
    String password;

    void setPassword(String password) {
        this.password = password;
    }
}
