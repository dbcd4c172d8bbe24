/*
 * Callbacks a parser makes as it reports the start and end of tags with their positions,
 * attributes, character data and binary content.
 */
package DormeTo;

public interface ParseListener {
  public void onStart(int position, String tag);

  public void onEnd(int position, String tag);

  public void onBinary(byte[] binary, String data, String type, String value,
      boolean countBrackets[]);

  public void onAttribute(String name, int pos, String v);

  public void onCharacters(String data);
}
