package DormeTo;

/**
 *  NameValuePair class.
 */
public class NameValuePair 
{
	private String name = "";
	private String value = "";
	private boolean noValue = false;
	private int index = -1;

	/**
      *  Initializes a new instance of the NameValuePair class.
      *  Creates a new NameValuePair.
      *
      *  @param keyValue
      */
	public NameValuePair(String keyValue)
	{
		// Null or empty input leaves name "", value "", index -1 and noValue false.
		if (keyValue == null || keyValue.length() == 0)
			return;
         
		int w = keyValue.indexOf('=');
		if (w == -1) 
		{
			noValue = true;
			name = keyValue.trim();
		}
		else 
		{
			// Example: 'a[2] = "x"' gives name "a", index 2 and value x.
			name = keyValue.substring(0, w).trim();
            
			// When '=' is the last character, the value stays "".
			if (w < keyValue.length() - 1) //skip empty values
				value = keyValue.substring(w + 1).trim();
            
			// trim quotes if present
			if (value.startsWith("\"")) 
			{
				int l = value.length();
				if (l > 1 && value.charAt(l - 1) == '\"')
					l--;
                                
				value = value.substring(1, l);
			}                              
		}
               
		// An index must parse as an int, otherwise the constructor throws NumberFormatException.
		// Without ']', the index runs to the end of the name, so "a[3" gives index 3.
		w = name.indexOf('[');
      
		if (w != -1) 
		{
			int t = name.indexOf(']', w);
                  
			if (t < 0)
				t = name.length();
                  
			if (t != w + 1) // empty index []
				index = Integer.parseInt(name.substring(w + 1, t));
                        
			// cut []
			name = name.substring(0, w) + (t == name.length() ? "" : name.substring(t + 1));                  
		}         
	}

   /** Gets the index within the name. */
   public int  getIndex() { return index; }

   /** Gets whether the pair had no '=' and thus no value. */
   public boolean isNoValue() { return noValue; }

   /** Gets whether the name value pair has the same name. */
   public boolean nameEquals(String pName) { return Strings.sameName(name, pName); }

   /** Gets the name of the NameValuePair. */
   public String getName()  { return name; }

   /** Gets the value of the NameValuePair. */
   public String getValue()  { return value; }

   /** Gets the value of the NameValuePair. */
   public String getValueOrEmpty()  { return value; }

   /** Gets the value of the NameValuePair as a boolean. */
   public boolean getBoolean() throws ExceptionUtil
   {
	   // Case-insensitive. Only 1, yes and true or 0, no and false are accepted; anything else
	   // raises error 202.
	   String v = value.toLowerCase().trim();

	   if (v.equals("1") || v.equals("yes") || v.equals("true"))
		   return true;

	   if (v.equals("0") || v.equals("no") || v.equals("false"))
		   return false;

	   throw new ExceptionUtil(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
   }

   /** Gets the value of the NameValuePair as an integer. */
   public int  getInt() throws ExceptionUtil
   {
	   String v = value.toLowerCase().trim();

	   try 
	   {
		   // "0x1F" is read as hex, giving 31. Any other text is parsed as decimal.
		   if (v.startsWith("0x"))
			   return (int)Strings.parseHexInt(v.substring(2));
                  
		   return Integer.parseInt(v);
	   } 
	   catch (Exception e) 
	   {
		   throw new ExceptionUtil(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
	   }
   }

   /** Gets the value of the NameValuePair as a long (8 byte integer). */
   public long getLong() throws ExceptionUtil
   {
	   String v = value.toLowerCase().trim();

	   try 
	   {
		   if (v.startsWith("0x"))
			   return Strings.parseHexLong(v.substring(2));
                  
		   return Long.parseLong(v);
	   } 
	   catch (Exception e) 
	   {
		   throw new ExceptionUtil(202, "Error parsing long value \"" + name + "\": [" + value + "]");
	   }
   }
}
