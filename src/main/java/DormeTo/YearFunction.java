/*
 * Formatter that parses the current attribute value as a date and returns its year as text. The
 * descriptor's title embeds the formatter's own name.
 */
package DormeTo;

/**
 * Returns the year component of the date represented by the attribute value.
 */
public class YearFunction extends FormatterAdapter implements DescribableFormatter {
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | ")
				.append(StringUtil.nameOf(this))
				.append("()]' desc='Returns the year component of the date represented by the attribute value.'>");
		sb.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
		sb.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
		sb.append("<output desc='The year.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public String evaluate(String currentValue, String[] arguments)
			throws DataException {
		try {
			String inputFormat = null;
			// The optional first argument is the input date format; when it is absent, null is
			// passed and the format is autodetected.
			if (arguments != null && arguments.length > 0)
				inputFormat = arguments[0];
			DateTime dt = StringUtil.parseDate(currentValue, DateTime.now(),
			                                   inputFormat);
			return StringUtil.toText(dt.getYear());
		} catch (Exception e) {
			throw new DataException(StringUtil.nameOf(this), StringUtil
					.messageOf(e));
		}
	}
}
