/*
 * Proxy settings that keep a derived authorization header. setUser and setPassword each rebuild
 * the header; under scheme 0 it becomes Basic followed by TextUtil.encode of user:password once
 * both are non-empty. setAuthScheme clears the header when the scheme changes, and
 * setAuthorization stores a caller-supplied header while forcing scheme 2. Automatic detection is
 * refused, so autoDetect can only hold false.
 */
package DormeTo;

public class ProxyConfig
    extends SettingsBase
{
    public String authorization  = "";
    private String password       = "";
    private int    port           = 80;
    private String host           = "";
    private int    proxyType      = 0;
    private String user           = "";
    private int    authScheme     = 0;
    private boolean autoDetect   = false;
    
    public ProxyConfig()
    {
    }
    
    public ProxyConfig(String host, int port)
    {
        this( host, port, "", "" );
    }
    
    public ProxyConfig(String host, int port, String user, String password)
    {
        this( host, port, user, password, 0, false);
    }
    
    /**
     * Password is set before user, so the first rebuild sees an empty user and clears the header;
     * setUser then builds it under scheme 0. Passing autoDetect true makes this constructor throw.
     */
    public ProxyConfig(String host, int port, String user, String password, int proxyType, boolean autoDetect)
    {
        this.setHost( host );
        this.setPassword( password );
        this.setPort( port );
        this.setProxyType( proxyType );
        this.setUser( user );
        this.setAutoDetect( autoDetect );
    }

    public int getAuthScheme()
    {
        return this.authScheme;
    }

    public String getAuthorization()
    {
        return this.authorization;
    }

    public String getPassword()
    {
        return this.password;
    }

    public int getPort()
    {
        return this.port;
    }

    public String getHost()
    {
        return this.host;
    }

    /**
     * With plugin set, an unset type 0 is reported as 3; getProxyTypeValue always returns the
     * stored value.
     */
    public int getProxyType(boolean plugin)
    {
            if (this.proxyType == 0 && plugin)
                return 3;
            return this.proxyType;
    }

    public int getProxyTypeValue()
    {
        return this.proxyType;
    }
    
    public void setAuthScheme(int authScheme)
    {
        // A scheme change clears the header but does not rebuild it, so switching back to 0 leaves
        // authorization empty until setUser or setPassword runs again. Scheme 3 also wipes the
        // credentials.
        if (this.authScheme != authScheme)
        {
            this.authorization = "";
            if ( authScheme == 3 )
            {
            	this.password = "";
            	this.user = "";
            }
        }

        this.authScheme = authScheme;
    }

    public void setAuthorization(String authorization)
    {
        this.authorization = (authorization == null) ? "" : authorization;
        this.authScheme = 2;
    }
    
    public void setPassword(String password)
    {
        this.password = TextUtil.normalize(password);
        updateAuthorization();
    }
    
    public void setPort(int port)
    {
        this.port = port;
    }

    public void setHost(String host)
    {
        this.host = (host != null) ? host : "";
    }

    public void setProxyType(int proxyType)
    {
        this.proxyType = proxyType;
    }
    
    public void setUser(String user)
    {
        this.user = TextUtil.normalize(user);
        updateAuthorization();
    }
    
    public void setAutoDetect( boolean autoDetect )
    {
    	if ( autoDetect )
    		throw new ConfigException(702, "Automatic proxy detection functionality is not available in " + getPlatformName() + ".");
    	
        this.autoDetect = autoDetect;
    }
    
    public String getUser()
    {
        return this.user;
    }
    
    private void updateAuthorization()
    {
        // For any scheme other than 0 with both credentials present, the header keeps its current
        // value.
        if (!(this.user.length() == 0 || this.password.length() == 0))
        {
            switch (this.authScheme)
            {
                case 0:
                    this.authorization = "Basic " + TextUtil.encode(1,user + ":" + password);
                    break;
            }
        }
        else
        {
        	this.authorization = "";
        }
    }
	
	@Override
	public Object clone ()  throws CloneNotSupportedException
    {
        return super.clone();
    }
	
}
