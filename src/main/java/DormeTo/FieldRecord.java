/*
 * Holds six text fields (name, type, format, category, code and label), each starting as "". They
 * can be copied or compared field by field, and copyOf and fieldsEqual accept any Object, with
 * special handling for null.
 */
package DormeTo;

public class FieldRecord implements Cloneable {
	private String name = "";
    private String type = "";
    private String format = "";
    private String category = "";
    private String code = "";
    private String label = "";
    
    public FieldRecord()
    {
        clear();
    }
    
    /**
     * Sets every field back to "", the same state a new record starts in.
     */
    public void clear()
    {
        name = "";
        format = "";
        type = "";
        category = "";
        code = "";
        label = "";
    }
    
    public void setName(String s)  
    {  
    	name = s;
    }  
    
    public void setType(String s)  
    {  
    	type = s;
    } 
    
    /**  
     * Set the data format of column  
     * @param s The format value  
     */  
    public void setFormat(String s)  
    {  
    	format = s;
    }
    
    public void setCategory(String s)  
    {  
    	category = s;
    }
    
    public void setCode(String s)
    {
    	code = s;
    }
    
    public void setLabel(String s)
    {
    	label = s;
    }
    
    public String getName()  
    {  
        return name;  
    }  
    
    public String getType()  
    {  
        return type;  
    }  
    
    public String getFormat()  
    {  
        return format;  
    }
  
    public String getCategory()  
    {  
        return category;  
    }
    
    public String getCode()
    {
    	return code;
    }
    
    public String getLabel()
    {
    	return label;
    }
    
    /**
     * Object.clone copies the six field references; the fields are Strings, so the copy behaves
     * independently.
     */
    @Override
    public Object clone()  
        throws CloneNotSupportedException  
    {  
        return super.clone();  
    } 
    
    public static FieldRecord copyOf(final Object obj)
    {  
        // null gives null, and any object that is not a FieldRecord gives a blank record rather
        // than an error.
        if (obj==null)  
            return null;  
  
        final FieldRecord copy = new FieldRecord();  
        if (obj instanceof FieldRecord)  
        {  
        	final FieldRecord fr = (FieldRecord) obj;  
        	copy.name = fr.name;  
        	copy.type = fr.type;  
        	copy.format = fr.format;  
        	copy.category = fr.category;
        	copy.code = fr.code;
        	copy.label = fr.label;
        }  
        return copy;  
    }  
    
 // Tests for equality    
    public static boolean fieldsEqual(final Object a, final Object b)
    {  
    	// A null argument stands for a blank record. So null equals a record whose six fields are
    	// all "", and two nulls are equal. A non-null argument that is not a FieldRecord makes the
    	// cast throw.
    	FieldRecord af = (a==null) ?  
                                   new FieldRecord():(FieldRecord) a;  
    	FieldRecord bf = (b==null) ?  
                                   new FieldRecord():(FieldRecord) b;  
  
        return (af.name.equals(bf.name) &&  
                af.type.equals(bf.type) &&  
                af.format.equals(bf.format) &&
                af.category.equals(bf.category) &&
                af.code.equals(bf.code) &&
                af.label.equals(bf.label));                
    }  
}
