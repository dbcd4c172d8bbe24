/*
 * A formatter that returns the SHA-1 digest of a value's UTF-8 bytes. The result is base64 by
 * default, or hex when the first argument is false.
 */
package DormeTo;

import java.security.MessageDigest;

/**
 * Calculates the SHA-1 hash.
 */
public class Sha1Hash extends FormatterAdapter implements InfoProvider
{

  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA-1 hash of the attribute value.'>" +
      "<input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' />" +
      "<ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc />" +
      "<output desc='The base 64 encoded SHA1 hash.'/>" +
      "</rsb:info>";
  }

  /**
   * Calculates the SHA-1 hash.
   */
  @Override
  public String execute(String value, String[] args)
      throws ActionException
  {
    try
    {
    	MessageDigest md = MessageDigest.getInstance("SHA-1");
    	byte[] enc = md.digest(value.getBytes("utf-8"));
      // Only an explicit false first argument selects hex. With no argument, the default of true
      // keeps base64.
      if (args.length > 0 && !StringUtil.toBoolean(args[0], true))
        return StringUtil.toText(StringUtil.hexEncode(enc, true));
      else
        return StringUtil.toBase64(enc);
    }
    catch (Exception e)
    {
      // Any failure, a null value included, is reported with this class's name and the underlying
      // message.
      throw new ActionException(StringUtil.className(this), e.getMessage());
    }
  }

}
