package DormeTo;

import DormeTo.CryptoUtil.BASE64Decoder;

/**
 * Declares no members; all decoding comes from BASE64Decoder.
 */
class Base64Decoder extends BASE64Decoder{
}
