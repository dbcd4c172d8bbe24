/*
 * Entry identified by its entity: equals and hashCode look only at the entity. equals also accepts
 * a bare Entity, so an entry equals its own entity. Setting the text notifies the owner, when one
 * was given.
 */
package DormeTo;

public class ResourceEntry extends ItemBase{
  Entity entity = null;
  String name = "";
  String label = "";
  int level = 0;
  String text = "";
  String key = "";
  int order = 0; 
  
  String status = "Available.";
  
  ResourceOwner owner = null;

  public ResourceEntry(ResourceOwner owner)
  {
    this.text = "";
    this.entity = null;

    this.label = "";
    this.name = "";
        this.level = 0;
    this.owner = owner;
  }

  public ResourceEntry()
  {
    this(null);
  }

  @Override
  public boolean equals(Object obj)
  {
	if(obj instanceof ResourceEntry)
		return this.entity.equals(((ResourceEntry)obj).entity);
	else if(obj instanceof Entity)
		return this.entity.equals(obj);
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the entity alone, matching equals; a null entity hashes to 0.
    return java.util.Objects.hashCode(entity);
  }

  public String getText()
  {
    return this.text;
  }

  public String getEntityName()
  {
    return this.entity.name;
  }

  public String getLabel()
  {
    return this.label;
  }

  public String getName()
  {
    return this.name;
  }

  public int getLevel()
  {
    return this.level;
  }

  public void setText(String s)
  {
    this.text = s;
    // Only text changes reach the owner; label changes do not.
    if(owner != null)
      owner.entryChanged(this);
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
