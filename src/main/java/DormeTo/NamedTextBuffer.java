package DormeTo;

/**
 * NamedTextBuffer holds a name and a text value.
 */
public class NamedTextBuffer extends TextElementBase{

   private String name = "";
   private String value = "";
   
   /**
    * Default constructor.
    *
    */
   public NamedTextBuffer() {
      this("", "");
   }
   
   /**
    * Constructs passed-in attribute name/value data.
    * 
    * @param nameIn	The element
    * @param valueIn	The corresponding attribute for the element
    */
   public NamedTextBuffer(String nameIn, String valueIn) {
	  super();
      name = nameIn;
      value = valueIn;
   }
   
   /**
    * Sets the name of the attribute.
    * 
    * @param newName What to rename the attribute to
    */
   public void setName(String newName)
   {
      this.name = newName;
   }
   
   /**
    *  Returns the name of the attribute.
    * 
    * @return Returns the attribute name.
    */
   public String getName()
   {
      return this.name;
   }

   /**
    * Sets the value of the attribute
    * 
    * @param newValue Sets the value of the attribute
    */
   public void setValue(String newValue)
   {
      this.value = newValue;
   }
   
   /**
    * Returns the value of the attribute.
    * 
    * @return Returns the value of the attribute
    */
   public String getValue()
   {
      return this.value;
   }

   /**
    * Appends a word to the ntb string value.
    * 
    * @param word Appends a word to the attribute's value
    */
   public void appendWord(String word)
   {
	   // Adds a space only between words: appending "b" to "a" gives "a b", and appending to an
	   // empty value gives "b". value must not be null, or this throws.
	   if(value.length()>0)
		   value+=" ";
	   value+=word;
   }
   
   /**
    * Appends a sequence of characters to the value of the attribute.
    * 
    * @param charSequence The sequence of characters to append
    * @param addSpace If true, a space is inserted before non-empty values
    */
   public void appendValue(String charSequence, boolean addSpace)
   {
	   // With addSpace false the text is joined directly.
	   if(value.length()>0 && addSpace)
		   value+=" ";
	   value+=charSequence;
   }
   
   /**
    * nameEquals returns true if otherName equals name, ignoring case.
    * @param otherName The name to compare
    * @return boolean True if otherName equals name, otherwise false
    */
   public boolean nameEquals(String otherName)
   {
      // otherName must not be null. A null name field simply compares false.
      return (otherName.equalsIgnoreCase(name));
   }
   
}
