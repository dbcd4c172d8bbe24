/*
 * Formatter that substitutes a fallback for an empty attribute value. evaluate returns the first
 * parameter when the value has zero length and otherwise returns the value unchanged; getInfo
 * supplies descriptor text naming that one required parameter.
 */
package DormeTo;

public class EmptyValueFunction extends FormatterAdapter implements InfoProvider  {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | empty(value)]' desc='Returns the specified value if the attribute value is empty, otherwise the original attribute value.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='value'      desc='The value that will be used if the attribute is empty.' required='true' /><output desc='The result of the empty comparison.'/></rsb:info>";
    }


    @Override
    public String evaluate(String value, String[] values) throws ActionException
    {
        // Only values[0] is read; any extra parameters are ignored.
        if ( values.length < 1 )
            throw new ActionException(StringUtil.nameOf(this), "You must set one parameter.");

        if( value.length() <= 0 )return values[0];

        return value;
    }
}
