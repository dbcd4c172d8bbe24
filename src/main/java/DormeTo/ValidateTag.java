/*
 * Implements the rsb:validate tag. The constructor turns the tag's attributes into expressions
 * once, and validate evaluates them against a page. It throws TagException when the named item is
 * missing, or when its attribute has no value or only an empty one.
 */
package DormeTo;

import java.util.Enumeration;

public class ValidateTag implements ImportHandler
{

  protected ValueExpression itemSource = null;
  protected ValueExpression attrSource = null;
  protected ValueExpression codeSource = null;
  protected ValueExpression messageSource = null;
  protected TagContext context;


  public ValidateTag(TagContext context) throws TagException
  {
    this.context = context;
    // initialize
    for ( Enumeration attrs = this.context.attributes.elements(); attrs.hasMoreElements(); )
    {
      Attribute attr = ( Attribute ) attrs.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      // Names match case-insensitively and partly by prefix: any name starting with "attr" sets
      // attr, and any starting with "desc" or "mes" sets the message; any other name throws.
      String nKey = name.toLowerCase();
      if ( nKey.equals( "item" ) )
      {
        this.itemSource = new ValueExpression( value, this.context );
      }
      else if ( nKey.startsWith( "attr" ) )
      {
        this.attrSource = new ValueExpression( value, this.context );
      }
      else if ( nKey.equals( "code" ) )
      {
        this.codeSource = new ValueExpression( value, this.context );
      }
      else if ( nKey.startsWith( "desc" ) || nKey.startsWith( "mes" ) )
      {
        this.messageSource = new ValueExpression( value, this.context );
      }
      else
      {
        throw new TagException( "rsb:validate", "Unknown attribute " + nKey + ".", this.context );
      }
    }
    // At least one target is required; code and message are optional.
    if ( this.attrSource == null && this.itemSource == null )
    {
      throw new TagException( "rsb:validate", "Attribute 'item' or 'attr' must be specified for rsb:validate.", this.context );
    }
  }

  public void validate( PageContext page ) throws DataException
  {
    page.beginStatement();
    page.setLocation( this.context.location );

    boolean success = true;
    // These empty defaults let the failure message fall back from the attribute name to the item
    // name.
    String attrName = "";
    String itemName = "";
    VariableScope itemVs = null;
    if ( this.itemSource != null )
    {
      itemName = this.itemSource.evaluate( page );
      itemVs = page.getItem( itemName );
    }
    if ( this.attrSource != null )
    {
      attrName = this.attrSource.evaluate( page );
      int dotPos = attrName.indexOf( '.' );
      // A value of the form item.attribute overrides the item and splits at the first dot, so
      // "conn.user" gives item "conn" and attribute "user".
      if ( dotPos >= 0 )
      {
        itemName = attrName.substring( 0, dotPos );
        itemVs = page.getItem( itemName );
        attrName = attrName.substring( dotPos + 1 );
      }
      else if ( this.itemSource == null )
      {
        // No item is specified, use the current one
        itemVs = page.getCurrentItem();
      }
    }

    // Check if we have a valid target object to validate attributes on
    if ( success && itemVs == null )
    {
      // The item doesn't exist.
      success = false;
    }
    // Without an attribute name, only the item's existence is checked; with one, the item must
    // hold at least one value for it, and getValue's result must be non-empty.
    if ( success && !StringUtils.isEmpty( attrName ) )
    {
      // OK, we have a valid target object, and specified attribute name
      if ( success )
      {
        // Check if the item actually has the attribute
        success = ( itemVs.getValueCount( attrName ) > 0 );
      }
      if ( success )
      {
        // Now check if the value is set
        Object aObj = itemVs.getValue( attrName );
        success = ( !StringUtils.isEmpty( aObj ) );
      }
    }


    if ( !success )
    {
      String code = "rsb:validate";
      if ( this.codeSource != null )
      {
        code = this.codeSource.evaluate( page );
      }
      // The default message names the attribute if there is one and the item otherwise, for
      // example "The user setting is required."; codeSource and messageSource replace the default
      // code and text.
      String display = "The ";
      if ( StringUtils.isEmpty( attrName ) )
      {
        display += itemName;
      }
      else
      {
        display += attrName;
      }
      display += " setting is required.";
      String message = display;

      if ( this.messageSource != null )
      {
        message = this.messageSource.evaluate( page );
      }

      throw new TagException( code, message, this.context );
    }
  }
}
