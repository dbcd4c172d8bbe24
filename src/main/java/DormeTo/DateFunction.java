/*
 * A date function that returns the current UTC date and time as text, formatted by an optional
 * first argument. It also supplies rsb:info help markup listing the accepted format specifiers.
 */
package DormeTo;

public class DateFunction extends FunctionBase implements InfoProvider 
{
	public String getHelpText()
    {    
		// The title embeds the function's name as returned by StringUtil.nameOf(this), lowercased.
		return new StringBuilder()
		    .append("<rsb:info title='[rss:attr | ")
		    .append(StringUtil.nameOf(this).toLowerCase())
		    .append("([outputformat])]' ")
		    .append("desc='Returns the current system UTC date and time.'>")
		    .append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />")
		    .append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include ")
		    .append("d (short date pattern), ")
		    .append("D (long date pattern), ")
		    .append("f (long date/short time pattern), ")
		    .append("F (long date/time pattern), ")
		    .append(" g(general short date/time pattern), ")
		    .append("G (general short date/long time pattern), ")
		    .append("r or R (RFC1123 pattern), ")
		    .append("s (sortable date/time pattern),")
		    .append(" t (short time pattern), ")
		    .append("T (long time pattern), ")
		    .append("file (Windows file time), ")
		    .append("MM/dd/yy, etc.' default=' ' />")
		    .append("<output desc='Current date and time expressed as (UTC")
		    .append("Coordinated Universal Time ).'/>")
		    .append("</rsb:info>")
		    .toString();
	}

	/**
	 * Only the first argument is used and any further ones are ignored. A null or empty args array
	 * passes a null format to DateTime.format.
	 */
	@Override
	public String execute(String function, String[] args) throws ActionException
    {
		return DateTime.now().format(
				args != null && args.length > 0 ? args[0] : null,
				true);
	}
}
