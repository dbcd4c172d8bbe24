/*
 * Splits a string into fields on one delimiter character, ignoring delimiters inside double
 * quotes, by moving a start and length cursor across the input.
 */
package DormeTo;

class CsvTokenizer {
  private String input;
  private char delimiter = ':';
  private int start = 0, length = 0;

  public CsvTokenizer() {
  }

  /**
   * Resets the cursor; nextToken and remainder need a non-null input set here first.
   */
  public void setInput(String input) {
    this.start = 0;
    this.length = 0;
    this.input = input;
  }

  public void setDelimiter(char delim) {
    this.delimiter = delim;
  }

  public boolean hasMoreTokens() {
    if (TextUtil.isNullOrEmpty(input))
      return false;
    return (start + length < input.length());
  }

  /**
   * With input a:"b:c":d this returns a, then "b:c" with its quotes, then d. A trailing delimiter
   * yields no empty last token: after a is read from a: the cursor is at the end, so hasMoreTokens
   * is false.
   */
  public String nextToken() {
    String ret = "";
    boolean inQuotes = false;
    // Skips the previous token together with its delimiter, since length included it.
    start += length;
    length = 0;
    while ((start + length) < input.length()) {
      char c = input.charAt(start + length);
      if (c == '"') {
        // Quote characters only toggle the mode and stay in the token text.
        inQuotes = !inQuotes;
      }
      if (c == delimiter && !inQuotes) {
        // Two adjacent delimiters give an empty token.
        if (length > 0) {
          ret = input.substring(start, start + length);
        }
        length++;
        return ret;
      }
      length++;
    }

    if (length > 0) {
      ret = input.substring(start, start + length);
    }
    return ret;
  }

  /**
   * Returns the unread text after the current token and its delimiter.
   */
  public String remainder() {
    if (start + length < input.length())
      return input.substring(start + length);
    else
      return "";
  }
}
