/*
 * A formatter that counts how often its first parameter occurs in the input string and returns the
 * count as text.
 */
package DormeTo;

public class CountSubstringFunction extends FormatterBase implements InfoProvider
{
    public CountSubstringFunction()
    {
    }

    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences in the attribute value of a substring specified by the first parameter.'>" + "<ns prefix=String         name=http://www.formatters.example/formatters/string />" + "<input name='substring' desc='The substring to search for in the attribute value.' required='true' />" + "<output desc='The number of occurrences of the substring.'/>" + "</rsb:info>";
    }

    @Override
    public String evaluate(String input, String[] params)
        throws ActionException
    {
        String substring;
        int count;
        int startIndex;

        // With no parameters at all, evaluation fails instead of falling back to a default
        // substring.
        if (params.length < 1)
        {
            throw new ActionException(StringUtil.nameOf(this), "You must set at least one parameter.");
        }
        substring = params[0];

        count = 0;
        startIndex = 0;

        int next;
        // Matches never overlap, because the search resumes just past each hit: input "aaaa" with
        // "aa" hits at 0 and then at 2, giving "2". When StringUtil.isEmpty reports the substring
        // empty, the loop is skipped and the result is "0".
        while (!StringUtil.isEmpty(substring) && (next = input.indexOf(substring, startIndex)) != -1)
        {
            startIndex = next + substring.length();
            ++count;
        }

        return StringUtil.valueOf(count);
    }
}
