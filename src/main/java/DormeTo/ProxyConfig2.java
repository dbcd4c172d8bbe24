package DormeTo;

public class ProxyConfig2 extends ConfigBase
{
    /**
     * Specifies the use of basic authorization.
     */
    public static final int AUTH_BASIC = 0;
    public static final int AUTH_DIGEST = 1;
    public static final int AUTH_NTLM = 2;
    public static final int AUTH_NEGOTIATE = 3;
    public static final int AUTH_OAUTH = 4;
    public static final int AUTH_CERTIFICATE = 5;
    public static final int AUTH_NONE = 6;
    /**
     * The Authorization string for the proxy. Set manually by using the Authorization property.
     */
    public String authorization = "";

    private String password = "";
    private int port = 80;
    private String server = "";
    private int proxyType = 0;
    private String user = "";

    private int authScheme = AUTH_BASIC;
    private boolean autoDetect = false;

    public ProxyConfig2()
    {
    }

    public ProxyConfig2(String server, int port)
    {
        this(server, port, "", "", 0, false);
    }

    public ProxyConfig2(String server, int port, String user, String password)
    {
        this(server, port, user, password, 0, false);
    }

    /**
     * Password is set before user, and both setters rebuild the authorization, so it reflects both
     * values once setUser runs. Passing autoDetect as true makes this constructor throw.
     */
    public ProxyConfig2(String server, int port, String user, String password, int proxyType, boolean autoDetect)
    {
        this.setServer(server);
        this.setPassword(password);
        this.setPort(port);
        this.setProxyType(proxyType);
        this.setUser(user);
        this.setAutoDetect(autoDetect);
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

    public String getServer()
    {
        return this.server;
    }

    public int getProxyType()
    {
        return this.proxyType;
    }

    public String getUser()
    {
        return this.user;
    }

    public boolean isAutoDetect()
    {
        return autoDetect;
    }

    /**
     * Clears user, password and authorization, so the scheme has to be chosen before the
     * credentials are set.
     */
    public void setAuthScheme(int authScheme)
    {
        this.authScheme = authScheme;
        this.authorization = "";
        this.password = "";
        this.user = "";
    }

    /**
     * Null is stored as an empty string. The scheme becomes AUTH_NTLM, under which later setUser
     * or setPassword calls keep this value only while both user and password are non-empty.
     */
    public void setAuthorization(String authorization)
    {
        this.authorization = authorization == null ? "" : authorization;
        this.authScheme = AUTH_NTLM;
    }

    public void setPassword(String password)
    {
        this.password = Strings.normalize(password);
        this.buildAuthorization();
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setServer(String server)
    {
        this.server = server != null ? server : "";
    }

    public void setProxyType(int proxyType)
    {
        this.proxyType = proxyType;
    }

    public void setUser(String user)
    {
        this.user = Strings.normalize(user);
        this.buildAuthorization();
    }

    /**
     * True always throws error 702, so only false is ever stored.
     */
    public void setAutoDetect(boolean autoDetect)
    {
        if (autoDetect)
        {
            throw new ExceptionUtil(702, "Automatic proxy detection functionality is not available in " + this.getProductName() + ".");
        }
        this.autoDetect = autoDetect;
    }

    /**
     * This method builds the Authorization value if it can do so based on the information that a developer has provided.
     */
    private void buildAuthorization()
    {
        // An empty user or password clears the value. Otherwise, under AUTH_BASIC the value is set
        // to "Basic " plus the encoded "user:password"; user "a" and password "b" encode "a:b".
        // Other schemes keep the current value.
        if (this.user.length() == 0 || this.password.length() == 0)
        {
            this.authorization = "";
            return;
        }
        switch (this.authScheme)
        {
        case 0:
            this.authorization = "Basic " + Strings.encode(1, this.user + ':' + this.password);
            return;
        case 6:
            return;
        case 2:
            // we cannot build an authorization string
            
            return;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
