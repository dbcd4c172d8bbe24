/*
 * A token that holds an ordered list of child tokens and prints them as a parenthesised,
 * comma-separated list.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.List;

public class ExpressionList extends Token {
  private List<Token> items = new ArrayList<Token>();

  public ExpressionList() {
    super("", ValueType.UnquotedStr);
  }

  /**
   * Each item is rebuilt from its text, quoted flag and type, so adding or removing items here
   * leaves the template's list unchanged.
   */
  public ExpressionList(ExpressionList template) {
    super("", ValueType.UnquotedStr);
    for (int i = 0; i < template.size(); i++) {
      Token t = template.get(i);
      this.items.add(new Token(t.text, t.quoted, t.type));
    }
  }

  public void add(Token t) {
    items.add(t);
  }

  public void remove(Token t) {
    // Removes the first item equal to t, or nothing if none matches.
    items.remove(t);
  }

  public int size() {
    return items.size();
  }

  public Token get(int i) {
    return items.get(i);
  }

  @Override
  public String toString() {
    // An empty list prints (). Unquoted a, quoted b and a variable print as a, then 'b', then
    // QUESTION_MARK, comma-separated inside parentheses.
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    for (int i = 0; i < items.size(); i++) {
      Token t = items.get(i);
      if (i > 0)
        sb.append(",");
      // Variable tokens print QUESTION_MARK in place of their text.
      if (t.isVariable())
        sb.append(QUESTION_MARK);
      else if (t.quoted)
        sb.append("'").append(t.text).append("'");
      else
        sb.append(t.text);
    }
    sb.append(")");
    return sb.toString();
  }
}
