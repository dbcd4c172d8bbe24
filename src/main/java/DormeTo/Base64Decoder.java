package DormeTo;

import sun.misc.BASE64Decoder;

/**
 * Declares no members; all decoding comes from sun.misc.BASE64Decoder.
 */
class Base64Decoder extends BASE64Decoder{
}
