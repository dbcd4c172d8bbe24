/*
 * Callback that receives either a code with text or a value with its length.
 */
package DormeTo;

public interface Listener
{

  void write( int code, String text );


  void write( long value, int length );

}
