/*
 * Contract for a value: set its text, then evaluate it on a page or resolve it to a Result.
 */
package DormeTo;

interface ValueHandler
{
  public void setText( String text );


  public void evaluate( PageContext page, boolean quoted ) throws DataException;


  public Result resolve( PageContext page ) throws DataException;
}
