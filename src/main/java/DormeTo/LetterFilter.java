/*
 * String formatter that keeps only ASCII letters and reports a description of itself as an info
 * markup string.
 */
package DormeTo;

public class LetterFilter extends FormatterAdapter implements InfoProvider
{
  public String describe()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil.getName(this) + "()]' desc='Returns only the letters in a string.'>" + "<ns prefix=String         name=http://www.formatlib.example/formatters/string />" + "<output desc='A string of letters.'/>" + "</rsb:info>";
  }

  @Override
  public String filterLetters(String value, String[] args)
    throws DataException
  {
    String cleanedStr = "";

    for (char c : value.toCharArray())
    {
      // Only ASCII A to Z and a to z pass, so "a1B-ç" becomes "aB". Digits, spaces and accented
      // letters are dropped.
      if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')))
      {
        cleanedStr = cleanedStr + c;
      }
    }
    return cleanedStr;
  }
}
