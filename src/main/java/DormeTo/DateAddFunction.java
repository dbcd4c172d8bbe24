/*
 * A formatter that parses the input as a date, shifts it by a signed count of one unit, and
 * formats the result. Its parameters are positional and optional: interval, count, output format
 * and input format. Missing ones fall back to Minute, 1 and a null input format. Any Exception
 * raised while evaluating, including an unknown interval, is rethrown as an ActionException named
 * after this formatter.
 */
package DormeTo;

public class DateAddFunction extends FormatterBase implements InfoProvider
{
    public DateAddFunction()
    {
    }

    public String getInfo()
    {
        // The title embeds this formatter's own name through StringUtil.nameOf.
        return "<rsb:info title='[rss:attr | " + StringUtil.nameOf(this) + "([interval][, integer_value][, outputformat][, inputformat])]' desc='Returns a string value of the datetime that results from adding the specified number interval (a signed integer) to the specified date part of the date.'>" + "<ns prefix='Date'           name=http://www.formatters.example/formatters/date />" + "<input name='interval' desc='The optional interval you want to add.  Specify year, month, day, hour, minute, second, or millisecond.' default='Minute' values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>" + "<input name='value' desc='The optional number of intervals you want to add. Can either be positive for dates in the future or negative for dates in the past.' default='1'/>" + "<input name='outputformat' desc='The optional output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), " + "F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern)," + " t(short time pattern), T(long time pattern), file(Windows file time), MM/dd/yy, etc.' />" + "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" + "<output desc='String representation of the modified date and time.'/>" + "</rsb:info>";
    }

    @Override
    public String evaluate(String input, String[] params)
        throws ActionException
    {
        try
        {
            String inputFormat;
            String interval;
            int value;
            String outputFormat;

            // These defaults apply when params is null or too short. A blank first parameter also
            // falls back to "Minute" through StringUtil.defaultIfEmpty.
            interval = "Minute";
            value = 1;
            outputFormat = null;
            inputFormat = null;

            if (params != null)
            {
                if (params.length > 0)
                {
                    interval = StringUtil.defaultIfEmpty(params[0], "Minute");
                }

                if (params.length > 1)
                {
                    // 1 is passed to StringUtil.parseInt as the fallback for the count.
                    value = StringUtil.parseInt(params[1], 1);
                }

                if (params.length > 2)
                {
                    outputFormat = params[2];
                }

                if (params.length > 3)
                {
                    inputFormat = params[3];
                }

                // With no output format, the result is written in the input format. So a date read
                // with MM/dd/yy comes back as MM/dd/yy. This fallback runs only when params is
                // non-null.
                if (StringUtil.isEmpty(outputFormat))
                {
                    outputFormat = inputFormat;
                }
            }

            DateTime result;
            // The current time is passed as the second argument to StringUtil.parseDate.
            result = StringUtil.parseDate(input, DateTime.now(), inputFormat);

            // Lower-casing makes the match case-insensitive, so "DAY", "Day" and "day" all reach
            // addDays. The pair ("Month", "-2") moves the date two months back.
            String unit = interval.toLowerCase();
            if (unit.equals("year"))
            {
                result.addYears(value);
            }
            else if (unit.equals("month"))
            {
                result.addMonths(value);
            }
            else if (unit.equals("day"))
            {
                result.addDays(value);
            }
            else if (unit.equals("hour"))
            {
                result.addHours(value);
            }
            else if (unit.equals("minute"))
            {
                result.addMinutes(value);
            }
            else if (unit.equals("second"))
            {
                result.addSeconds(value);
            }
            else if (unit.equals("millisecond"))
            {
                result.addMilliseconds(value);
            }
            else
            {
                // This is caught by the catch below and rethrown with its message, like any other
                // Exception raised in the try block.
                throw new ActionException(StringUtil.nameOf(this), "Wrong interval specified.");
            }

            return result.format(outputFormat);
            
        } 
        catch (Exception ex)
        {
            throw new ActionException(StringUtil.nameOf(this), StringUtil.messageOf(ex));
        }
    }
}
