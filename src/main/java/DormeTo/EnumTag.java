/*
 * Runs the child tags of an rsb:enum tag once per row. Rows come from a numeric or letter range,
 * from a delimited list, or from an item's attribute values. The constructor parses and
 * cross-checks the attributes, and registerChild takes header and footer tags out of the child
 * list. process picks the row source, writes _value, _index, _count, _attr and _separator into a
 * shared scope for each row and calls emitRow, which runs the header before the first row and then
 * the body children. That scope is looked up from the _enum variable on the first call, reused
 * afterwards, and reset on exit.
 */
package DormeTo;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <h2>Overview</h2>
 * <p>Used for looping through the childs of the current object, the
 * list passed or a range</p>
 * <h2>Syntax</h2><b><u>Invocation</u></b><br>
 * <code>&lt;RSB:ENUM [name-value-list]&gt;<br>&lt;/RSB:ENUM&gt;</code>
 * <p><b><u>Attributes</u></b><br>
 * ATTR - Specifies the child of the current item to be iterated.<br>
 * NS - Specifies the namespace of the child of the current item to be iterated.</p>
 */
public class EnumTag implements ContainerTag,ImportHandler
{
	/**
	 * Names of the variables each row writes into the enum scope for the child tags to read.
	 */
	private static final String ATTR_KEY = "_attr";
	private static final String VALUE_KEY = "_value";
	private static final String ENUM_KEY = "_enum";
	private static final String INDEX_KEY = "_index";
	private static final String COUNT_KEY = "_count";
	private static final String SEPARATOR_KEY = "_separator";
	/**
	 * Set by any attribute whose name starts with "listseparator". When present it overrides
	 * separator as the per-row _separator.
	 */
	private ValueExpression listSeparator = null;
	private ValueExpression attr;
	/**
	 * Enum scope, fetched in the first process call and kept for later calls on this tag.
	 */
	private VariableScope writer = null;
	private ValueExpression recurse = null;
	private ValueExpression list = null;
	private String enumName = null;

	private ValueExpression range = null;
	private ValueExpression separator = null;
	/**
	 * False until the first row is emitted. It decides whether the header runs, whether the
	 * separator is empty, and whether the footer runs.
	 */
	private boolean started = false;
	private boolean expand = false;

	private HeaderHandler headerHandler = null;

	private ValueExpression item;
	/**
	 * Item whose values are enumerated. It is set in process and cleared in its finally block.
	 */
	private VariableScope current = null;
	private FooterHandler footerHandler = null;

	private TagContext tagContext;
	private ValueExpression ns ;

	/**
	 * Delimiter used both to split list text and to join several values of one name. A separator
	 * attribute overwrites it, and the new value stays for later calls.
	 */
	String newline = "\n";
	private String pendingName = null;

	/**
	 * <p>
	 * Constructor for rsb:enum. Reads the attributes given on the rsb:enum
	 * tag and checks that they can be combined.
	 * @param	tagcontext the tag context
	 * @exception	 TagException
	 */
	public EnumTag(TagContext tagcontext) throws TagException {
		tagContext = tagcontext;
		String name;
		// Unknown attribute names throw. Matching ignores case except for the "sep" and
		// "listseparator" prefixes, and any name beginning with "sep", such as "separator", counts
		// as the separator.
		Enumeration enumeration = tagContext.attributes.elements();
		while (enumeration.hasMoreElements())
        {
			Attribute attribute = (Attribute) enumeration.nextElement();
			name = attribute.getName();
			String value = attribute.getValue();

		    if (name.equalsIgnoreCase("item"))
		    {
		      this.item = new ValueExpression(value, tagContext);
		    }

		    else if (name.equalsIgnoreCase("attr") || name.equalsIgnoreCase("prefix"))
			{
				attr = new ValueExpression(value, tagContext);
			}
		    else if (name.equalsIgnoreCase("ns"))
			{
				ns = new ValueExpression(value, tagContext);
			}
			else if ( name.startsWith( "sep" ) ) {
				separator = new ValueExpression(value, tagContext);
			}
			else if ( name.startsWith( "listseparator" ) ) {
				listSeparator = new ValueExpression(value, tagContext);
			}
			else if ( name.equalsIgnoreCase("range"))
			{
				range = new ValueExpression(value, tagContext);
			}
			else if ( name.equalsIgnoreCase( "list" ) ) {
				list = new ValueExpression(value,tagContext);
			}
			else if ( name.equalsIgnoreCase("recurse"))
			{
				recurse = new ValueExpression(value,tagContext);
			}
			else if(name.equalsIgnoreCase("expand"))
			{
				// Only the literal "true", in any case, turns expansion on.
				expand = value.equalsIgnoreCase("true");
			}
			else
			{
				throw new TagException( "rsb:enum", "Unknown attribute "+name+"." ,tagContext);
			}
		} // while end

		// Allowed combinations: list only with separators, range without item, attr or ns, and
		// never attr with ns.
		if ( ((ns != null) && (attr != null)))
			throw new TagException( "rsb:enum", "An item can be enumerated based on a prefix OR a namespace, not both.", tagContext  );

		if (( list != null ) && (( item != null ) || ( attr != null )|| (ns != null) ||( range != null ) ))
			throw new TagException( "rsb:enum", "Only list and separator may be specified when enumerating through a list.", tagContext );

		if ( ( range != null ) && ( ( item != null ) || ( attr != null ) || ( ns != null )) )
			throw new TagException( "rsb:enum", "Item, prefix or separator should not be specified while enumerating through a range",tagContext );

	}

	  // Sets the separator of the current row and runs the child tags for it.
	  private void emitRow(PageContext page)
	    throws ActionException
	  {
	    // The default "," is replaced by separator, then by listSeparator when both are given.
	    String separatortext = ",";
	    if (this.separator != null) {
	      separatortext = this.separator.evaluate(page);
	    }

	    if (listSeparator != null)
	      separatortext = listSeparator.evaluate(page);
	    // The first row runs the header and gets an empty separator, so children writing
	    // _separator before each value build "a,b,c".
	    if (!this.started)
	    {
	      if (this.headerHandler != null) {
	        this.headerHandler.process(page);
	      }

	      separatortext = "";
	    }
	    this.started = true;
	    this.writer.setValue(SEPARATOR_KEY, separatortext);

	    // Header and footer tags were removed in registerChild, so only body tags run here.
	    // Children without a handler are skipped.
	    Enumeration<TagContext> children = this.tagContext.getChildren().elements();
	    while (children.hasMoreElements())
	    {
	      TagContext child = children.nextElement();
	      ImportHandler importHandler = (ImportHandler)child.handler;
	      if (importHandler != null)
	        importHandler.process(page);
	    }
	  }

	  private void iterateList(PageContext page)
	    throws ActionException
	  {
	    String listText = this.list.evaluate(page);
	    if (this.separator != null) {
	      this.newline = this.separator.evaluate(page);
	    }

	    // split treats the delimiter as a regular expression. _count is the number of pieces,
	    // blank ones included, and _index is a piece's 1-based position. So "a\n\nb" gives _count
	    // 3 and rows a (index 1) and b (index 3).
	    String[] items = listText.split(this.newline);
	    this.writer.setValue(COUNT_KEY,""+items.length);
	    for (int i = 0; i < items.length; i++)
	    { String value = items[i].trim();
	      if (value.equals(""))
	    	  continue;
	      this.writer.setValue(INDEX_KEY,""+(i+1));
	      this.writer.setValue(VALUE_KEY,value);
	      this.emitRow(page);
	    }

	  }

	  private void iterateRange(PageContext page)
	    throws ActionException
	  {
	    String end = this.range.evaluate(page);
	    String start = null;

	    int i = -1; int j = 1;
	    // "x..y" gives explicit bounds. A bare number n means 1..n and any other bare value starts
	    // at "a", so "5" runs 1 to 5 and "e" runs a to e.
	    if ((i = end.indexOf("..")) != -1)
	    {
	      start = end.substring(0, i);
	      end = end.substring(i + 2);

	    }
	    else
	    {
	      if (StringUtils.isNumeric(end)) {
	        start = "1";
	      }
	      else
	      {
	        start = "a";
	      }

	    }

	    if (StringUtils.isNumeric(end))
	    {
	      int k = 0;
	      int m = 0;

	      m = StringUtils.toInt(end);
	      if (!StringUtils.isNumeric(start))
	      {
	        throw new TagException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", this.tagContext);
	      }

	      k = StringUtils.toInt(start);
	      // The step is -1 for a descending range, and the loop stops after emitting m, so "3..1"
	      // emits 3, 2, 1. A numeric end with a non-numeric start has already thrown.
	      if (m < k) j = -1;

	      for (int n = k; n != m + j; n += j)
	      {
	        this.writer.setValue(VALUE_KEY,n+"");
	        this.emitRow(page);

	      }

	    }
	    else if ((end.length() == 1) && (start.length() == 1))
	    {
	      char startChar = start.charAt(0);
	      int endChar = end.charAt(0);
	      if (endChar < startChar) {
	        j = -1;
	      }
	      for (int c = startChar; c != endChar + j; c += j)
	      {
	        this.writer.setValue(VALUE_KEY, (char)(c)+"");
	        this.emitRow(page);

	      }

	    }
	    else
	    {
	      throw new TagException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", this.tagContext);
	    }
	  }

	/**
	* <p>
	* Process enum tag. Runs the enumeration given by the attributes of the
	* rsb:enum tag and the child tags for every row.
	* @param	context the page context
	* @exception	 ActionException
	*/
	public void process(PageContext context) throws ActionException
    {
      // The scope opened here is closed in the finally block, together with the item pushed below.
      context.enterScope();
	  context.setLocation(tagContext.location);

      started=false;

      String as = "*";
      String nsprefix = null;

      if( enumName == null || writer == null) {
        enumName = context.getVariable(ENUM_KEY);
        writer = context.getScope(enumName);
      }

      // An attr like "item.prefix" names both the item and a lower-cased prefix. Giving a separate
      // item attribute as well throws, and so does a trailing '.'.
      if (attr != null)
      {
        as = attr.evaluate(context);
        int i = as.indexOf('.');
        if ((item != null) && (i != -1))
        {
          throw new TagException("rsb:enum","You can either specify an item name using the item parameter or as part of the attr parameter but not both. Item parameter specified is " +(item.evaluate(context))
            + " and attr parameter specified is " + as + ".", tagContext);
        }

        if (i != -1)
        {
          if (i == as.length() - 1) throw new TagException("rsb:enum", "The attr paramter should not end in '.'", tagContext);
          current = context.findItem(as.substring(0, i));
          as = as.substring(i + 1).toLowerCase();
        }
      }

      if (item != null)
      {
        String itemName = item.evaluate(context);
        // "_" selects the page's current item. Any other name must resolve, or the tag fails.
        if (itemName.equals("_"))
        {
          current = context.getCurrentItem();
        }
        else {
          current = context.findItem(itemName);
        }
        if (current == null)
          throw new TagException("rsb:enum", "The item " + item.evaluate(context) + " does not exist.", tagContext);
      }
      else if (current == null) {
        current = context.getCurrentItem();
      }
      if (ns != null) {
        nsprefix = ns.evaluate(context);
      }
      // Clears values from the previous run and binds the scope to the item being enumerated.
      writer.reset();
      writer.setSource(current);
      try
      {
    	boolean recursive = true;
        context.pushItem(writer);

        context.setCurrentScope(writer);
        if (range != null) {
          iterateRange(context);
        }
        else if (list != null) {
          iterateList(context);
        }
        else
        {
          // Only the value "false", in any case, turns recursion off for the name listing below.
          if ((recurse != null)&&((recurse.evaluate(context)).toLowerCase().equals("false"))) {
            recursive = false;
          }

          // A prefix ending in "#", or not ending in "*", names one attribute whose values each
          // become a row. "phone#" with two values gives rows with _attr "phone#1" and "phone#2".
          if ((as.endsWith("#")) || (!as.endsWith("*")))
          {
            if (as.endsWith("#")) as = as.substring(0, as.length() - 1);

            Vector<String> values = current.getValues(as, true);

            String value = null;
            if (values != null)
            {
              for (int l = 0; l < values.size(); l++)
              {
                value = values.elementAt(l);

                writer.setValue(ATTR_KEY,as+"#"+(l+1));
                writer.setValue(VALUE_KEY,value);
                writer.setValue(INDEX_KEY,(l+1)+"");
                emitRow(context);

              }

            }

          }
          else
          {
        	Vector<String> names = null;

        	// Otherwise names are listed by prefix, or by "@" plus the namespace, and sorted so
        	// rows come out in name order.
        	if (nsprefix != null) {
              names = current.listNames("@" + nsprefix, recursive);
            }
            else {
              names = current.listNames(as, recursive);
            }
            Collections.sort(names);

            if (separator != null)
            {
              newline = separator.evaluate(context);
            }

            String name = null;
            String joined = null;

            for (int k = 0; k < names.size(); k++)
            {
              name = names.elementAt(k);
              joined = "";
              // Names starting with "_" emit no row but still use up an index, since _index comes
              // from k.
              if (!name.startsWith("_"))
              {

                Vector<String> values = current.getValues(name, true);
                // With expand, each value of a multi-valued name gets its own row, and all of them
                // share the name's _index. Otherwise one row carries the values joined by newline,
                // so "x" and "y" become "x\ny".
                if ((expand) && (values.size() > 1))
                {

                  for (int m= 0; m < values.size(); m++)
                  {
                    writer.putValue(COUNT_KEY,""+values.size());
                    writer.setValue(ATTR_KEY,name+"#"+(m+1));
                    writer.setValue(VALUE_KEY,values.elementAt(m));
                    writer.setValue(INDEX_KEY,""+(k+1));

                    emitRow(context);
                  }
                }
                else
                {
                  for (int j = 0; j < values.size(); j++)
                  {
                    if (j != 0) {
                      joined = joined + newline;
                    }

                    joined = joined + values.elementAt(j);
                  }

                  writer.putValue(COUNT_KEY,""+values.size());
                  writer.putValue(ATTR_KEY,name);
                  writer.putValue(VALUE_KEY,joined);
                  writer.putValue(INDEX_KEY,""+(k+1));

                  emitRow(context);
                }

              }

            }

          }

        }

      }
      catch (BreakException e)
      {
      }
      finally
      {
        writer.setName(null);
        writer.reset();
        context.popItem();
        context.exitScope();
        current = null;
      }
      // The footer runs after the scope is left, and only if at least one row was emitted.
      if ((footerHandler != null) && (started))
      {
        footerHandler.process(context);
      }
    }

	/**
	 *
	 * <p>
	 * Takes header and footer child tags out of the children and keeps their handlers.
	 */
	public void registerChild(TagContext child) {
		// Removing these children keeps emitRow from running them as body tags. The header then
		// runs once before the first row, and the footer once after the last.
		if (child.handler instanceof HeaderHandler) {
			tagContext.removeChild(child);
			headerHandler = (HeaderHandler) child.handler;
		} else if (child.handler instanceof FooterHandler) {
			tagContext.removeChild(child);
			footerHandler = (FooterHandler) child.handler;
		}
	}
}
