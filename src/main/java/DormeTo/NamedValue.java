/*
 * Plain mutable holder for a name, its string value and its ValueSpec type.
 */
package DormeTo;

class NamedValue
{
  public String name;
  public String value;
  public ValueSpec valueType;
}
