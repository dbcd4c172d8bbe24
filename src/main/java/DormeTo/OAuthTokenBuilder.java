/*
 * Builds the authorization string from a user name and a token, adding the "Bearer " prefix if the
 * token lacks it.
 */
package DormeTo;

class OAuthTokenBuilder extends AuthTokenBase
{
  public String buildAuthString(String user, String from, String authCode)
  {
    if (!authCode.startsWith("Bearer "))
    {
      authCode = "Bearer " + authCode;
    }
    // For user "u" and token "t", this gives "user=u\001auth=Bearer t\001\001". When encodingMode
    // is not -1, the string is passed through CryptoUtil.encode and returned as Base64.
    String retVal = "user=" + user + "\001auth=" + authCode + "\001\001";
    if (this.encodingMode != -1)
    {
      retVal = CryptoUtil.toBase64(CryptoUtil.encode(CryptoUtil.getBytes(retVal), false));
    }
    return retVal;
  }
}
