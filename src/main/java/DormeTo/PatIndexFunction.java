package DormeTo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns the starting position of the first occurrence of the pattern in the expression. Returns 0 if the pattern is not found.
 */
public class PatIndexFunction extends StringFunction implements DescribableFormatter {
    public String describe() {
        return "<rsb:info title='PATINDEX(pattern, expression)' desc='Returns the " +
                "starting position of the first occurrence of the pattern in the " +
                "expression. Returns 0 if the pattern is not found.'>" +
                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +

                "<input name='pattern' desc='The character expression that contains " +
                "the sequence to be found. The wild-card character % can be used only " +
                "at the start or end of the expression.' req='true'/>" +

                "<input name='expression' desc='The expression, typically a column, " +
                "to search for the pattern.' req='true'/>" +

                "<output desc='The starting position of the first occurrence of the " +
                "pattern in the expression.' xs:type='int'/>" +

                "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws DataException {
        // A null or empty pattern, or a null expression, returns null rather than "0".
        if (args[0] == null || args[0].length() <= 0 || args[1] == null)
            return null;

        String pattern = args[0];
        boolean startWildcard = false;
        boolean endWildcard = false;

        if (pattern.startsWith("%"))
            startWildcard = true;

        if (pattern.endsWith("%"))
            endWildcard = true;

        String regex;

        // % is honoured only at the ends. "%ab%" searches anywhere, "%ab" becomes "ab$", and "ab%"
        // becomes "^ab". A pattern with no % at either end returns "0" without searching.
        if (startWildcard && endWildcard)
            regex = pattern.substring(1, Math.max(1, pattern.length() - 1));
        else if (startWildcard && !endWildcard)
            regex = pattern.substring(1) + "$";
        else if (!startWildcard && endWildcard)
            regex = "^" + pattern.substring(0, pattern.length() - 1);
        else
            return "0";

        StringBuffer sb = new StringBuffer();

        // Each "_" becomes ".", matching exactly one character. The "^" or "$" added above stays an
        // anchor, and all other characters are quoted, so they match only themselves.
        for (int i = 0; i < regex.length(); i++) {
            char ch = regex.charAt(i);
            if (ch == '_')
                sb.append(".");
            else if ((i == 0 && !startWildcard) || (i == regex.length() - 1 && !endWildcard))
                sb.append(ch);
            else
                sb.append(Pattern.quote(String.valueOf(ch)));
        }

        Pattern p = Pattern.compile(sb.toString());
        Matcher m = p.matcher(args[1]);

        // The result is 1-based: a match at index 0 returns "1".
        if (m.find())
            return "" + (m.start() + 1);
        else
            return "0";
    }
}
