package DormeTo;

class ResourceLocator
{
    /** The resource name. */
    public String name;
    
    /** The host of the resource. */
    public String host;
    
    /** The base path of the resource. */
    public String prefix;

    /** The host qualified resource locator (i.e. host:name). */
    public String qualifiedName;
    
    
    private String tag;
    
    public ResourceLocator() 
    {
        name = "";
        host = "";
        prefix = "";
        qualifiedName = "";
    }
    
    public ResourceLocator(String pName)
    {
        name = pName;
        host = "";
        prefix = "";
        
        // With no host, the qualified name is the bare name.
        qualifiedName = name;
    }
    
    public ResourceLocator(String pHost, String pName, String pPrefix)
    {
        name = pName;
        prefix = pPrefix;
        setHost(pHost);        
    }

    /**
     * qualifiedName is taken as given here rather than derived from host and name.
     */
    public ResourceLocator(String pHost, String pName, String pPrefix, String pQualifiedName)
    {
        name = pName;        
        host = pHost;
        prefix = pPrefix;
        qualifiedName = pQualifiedName;
    }
    
    public ResourceLocator(ResourceLocator pLoc)
    {
        name = pLoc.name;
        host = pLoc.host;
        prefix = pLoc.prefix;
        qualifiedName = pLoc.qualifiedName;
    }

    /** The fully qualified path of the resource or URL. */
    public String getFullPath()
    {
        String path = name;

        // A slash is inserted only if the prefix lacks one. Prefix "/docs" and name "a.txt" give
        // "/docs/a.txt", the same as prefix "/docs/"; an empty prefix gives just the name.
        if (prefix.length() > 0)
        {
            if (!prefix.endsWith("/"))
                path = "/" + path;
        }
        
        return prefix + path;
    }

    public void setHost(String pHost)
    {
        host = pHost;
            
        // host must not be null. qualifiedName is rebuilt on every call, for example "srv:a.txt".
        if (host.length() > 0)
            qualifiedName = host + ":" + name;
        else
            qualifiedName = name;
    }
    
    public void setName(String pName)
    {
        name = pName;

        // Recomputes qualifiedName so it stays consistent with the new name.
        setHost(host);
    }
    
    /**
      * <p>Checks if name equals the given one. This function will compare using either qualifiedName, 
      * name, or full path of the resource
      * @param pName the names to compare to
      * @return true/false depending if the names match
      */
    public boolean matchesName(String pName)
    {
        // All comparisons ignore case. pName must not be null, because it is dereferenced for the
        // full-path comparison.
        return qualifiedName.equalsIgnoreCase(pName) || 
            name.equalsIgnoreCase(pName) || 
            pName.equalsIgnoreCase(getFullPath());
    }
    
}
