package DormeTo;

import java.util.Enumeration;

/**
 * Handles the rsb:import tag.
 *
 */
class ImportDirective implements ImportHandler
{
	/**
	 * Library attribute lookup.
	 */
	private ValueExpression	libAttr;

	/**
	 * TagContext.
	 */
	protected TagContext	source;

	/**
	 * Namespace lookup.
	 */
	private ValueExpression	nsAttr;

	/**
	 * Prefix lookup.
	 */
	private ValueExpression	prefixAttr;

	/**
	 * Constructor.
	 *
	 * @param source
	 *          The tag's context.
	 * @throws TagException
	 *           Parsing error.
	 */
	public ImportDirective( TagContext source ) throws TagException
	{
		//set the source context
		this.source = source;

		// The element is validated before any attribute is read.
		ElementValidator.validate(source.getElement());

		Enumeration e;

		// parse all the attributes
		for (e = this.source.attributes.elements(); e.hasMoreElements(); )
		{
			Attribute attr = (Attribute)e.nextElement();
			// Attribute names match ignoring case. Any name other than lib, prefix or ns fails the
			// whole tag.
			String attrName = attr.getName();
			String attrValue = attr.getValue();
			//parse the lib attribute
			if (attrName.equalsIgnoreCase( "lib"))
			{
				// A repeated attribute replaces the earlier expression, so the last occurrence
				// wins.
				this.libAttr = new ValueExpression( attrValue, this.source);
			}//parse the prefix attribute
			else if (attrName.equalsIgnoreCase( "prefix"))
			{
				this.prefixAttr = new ValueExpression( attrValue, this.source);
			}//parse the ns attribute
			else if (attrName.equalsIgnoreCase( "ns"))
			{
				this.nsAttr = new ValueExpression( attrValue,this.source);
			}
			else
			{
				throw new TagException( "rsb:import", "Unknown attribute " +
				attrName + ".",this.source);
			}
		}

		// lib is always required. prefix requires ns, but ns may appear alone.
		if (this.libAttr == null)
		{
			throw new TagException( "rsb:import", "Attribute 'lib' must " +
			"be specified for rsb:import.",this.source);
		}
		else if (this.prefixAttr != null && this.nsAttr == null)
		{
			throw new TagException( "rsb:import", "Attribute 'ns' must " +
			"be specified with the 'prefix' attribute in rsb:import.",this.source);
		}
	}

	/**
	 * Imports the library with its namespace and prefix.
	 *
	 * @param pageContext
	 *          PageContext object used to evaluate the attributes.
	 * @throws ActionException
	 *           If this import fails for any reason.
	 */
	public void process( PageContext pageContext) throws ActionException
	{
		// The expressions are evaluated here against the page, not when the tag is parsed. Absent
		// ns or prefix is passed as null.
		pageContext.getEngine().importLibrary(this.libAttr.evaluate(pageContext),
			(this.nsAttr != null) ? this.nsAttr.evaluate(pageContext) : null,
			(this.prefixAttr != null) ? this.prefixAttr.evaluate(pageContext) : null);
	}
}
