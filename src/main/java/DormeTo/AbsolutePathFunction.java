/*
 * Formatter that turns a path string into its absolute form through StringUtil.absolutePath, and
 * supplies an info block whose title is built from StringUtil.nameOf applied to this instance.
 */
package DormeTo;

public class AbsolutePathFunction extends FormatterAdapter implements InfoProvider {

	public String getDescription() {
		return new StringBuilder()
			.append("<rsb:info title='[rss:attr | ").append(StringUtil.nameOf(this)).append("()]' desc='Returns the absolute path for the specified path string.'>")
			.append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />")
			.append("<output desc='The fully qualified location path.'/>")
			.append("</rsb:info>")
			.toString();
	}
	
	@Override
	public String evaluate(String path, String[] argv) throws DataException {		
		// A path that StringUtil.isEmpty reports as empty returns an empty string instead of being
		// resolved.
		if (StringUtil.isEmpty(path)) {
			return "";
		}
		
		return StringUtil.absolutePath(path);
	}
}
