package DormeTo;

import DormeTo.CryptoUtil.BASE64Decoder;

/**
 * Declares no members; neither does its base BASE64Decoder.
 */
class Base64Decoder extends BASE64Decoder{
}
