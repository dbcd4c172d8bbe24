/*
 * Output callback interface with one method for each kind of item written: plain, named, tagged
 * and raw values, flag arrays, records, bytes, data blocks and an end marker.
 */
package DormeTo;

public interface ValueSink
{

  public void write( int val, String name );


  public void write( String val, int n2, String name );


  public void writeTagged( int tag, String name );


  public void writeInt( int val );


  public void writeRaw( int size, String val );


  public void writeNamed( String name, String val );


  public void writeFlags( String name, boolean[] val );


  public void writeRecord( String name, String tag, String align, String type, String val, boolean isFloat );


  public void writeByte( int val );


  public void writeNamedInt( String val, int name, String className );


  public void writeBlock( int val, long type, int size, byte[] data );


  public void writeEnd( int val );

}
