/*
 * Copies connection settings from the language service's "_connection" settings into a
 * TokenResponse under the names the provider expects. Credentials and tuning values are copied
 * only when non-empty. StringUtil.copyProperties then runs over both objects. After that, OAuth
 * client, callback, grant type and token values are overlaid. If no "_baseUrl" is stored and the
 * caller allows it, a BaseUrlLookup is executed before the URL, paging-token and retry settings
 * are copied unconditionally. getConnectionObject reads one value from the same settings.
 */
package DormeTo;

/** The ConnectionPropertyCopier class is used to assign generic connection-provider  properties to proprietary names.
*/
public class ConnectionPropertyCopier 
{	
	public final static String ACCESS_TOKEN      = "_OAuthAccessToken";
    public final static String REFRESH_TOKEN     = "_OAuthRefreshToken";
    public final static String CALLBACK_URL      = "CallbackURL";
    public final static String CLIENT_ID         = "OAuthClientId";
    public final static String CLIENT_SECRET     = "OAuthClientSecret";
    
	/** Assigns application-independent property names to product-specific.*/
	public static void copyConnectionSettings (ActionContext actionContext, TokenResponse config) throws ActionException {
		copyConnectionSettings(actionContext, config, true);
	} 
	/**
	 * Copies the connection settings; when copyBaseUrl is true and no base URL is
	 * known yet, it is looked up first.
	 */
	public static void copyConnectionSettings (ActionContext actionContext, TokenResponse config, boolean copyBaseUrl) throws ActionException {
        // The cast requires the context to return a LanguageService for "language.service"; any
        // other type raises ClassCastException.
        LanguageService languageService = (LanguageService)actionContext.getService("language.service");
        TokenResponse connectionCfg = languageService.getSettings("_connection");
		
		// Each of these copies is skipped when the source value is null or empty, so config.set is
		// never called with a blank. Some keys are renamed on the way, such as "User" to
		// "Username", "Location" to lowercase "location" and "httptestfile" to "__httptestfile".
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("User")) )
			config.set("Username"   , connectionCfg.get("User"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("Password")) )
			config.set("Password"   , connectionCfg.get("Password"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("Company")) )
         config.set("Company"    , connectionCfg.get("Company"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("httptestfile")) )
         config.set("__httptestfile", connectionCfg.get("httptestfile"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("Location")) )
         config.set("location"   	, connectionCfg.get("Location"));		
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("PageSize")) )
         config.set("PageSize"    , connectionCfg.get("PageSize"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("BulkQueryTimeout")) )
         config.set("BulkQueryTimeout"    , connectionCfg.get("BulkQueryTimeout"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("DataRetentionDuration")) )
		 config.set("DataRetentionDuration"    , connectionCfg.get("DataRetentionDuration"));
		if( !StringUtil.isNullOrEmpty(connectionCfg.get("BulkPollingInterval")) )
		 config.set("BulkPollingInterval"    , connectionCfg.get("BulkPollingInterval"));
			 
		// Runs after the renamed copies and before the OAuth values, so the set calls that follow
		// override any config entries with the same names.
		StringUtil.copyProperties(config, connectionCfg);

		String clientId = connectionCfg.get(CLIENT_ID);
		if( !StringUtil.isNullOrEmpty(clientId) )
			config.set(CLIENT_ID, clientId);
		
		String clientSecret = connectionCfg.get(CLIENT_SECRET);
		if( !StringUtil.isNullOrEmpty(clientSecret) )
			config.set(CLIENT_SECRET, clientSecret);
		
		if( !StringUtil.isNullOrEmpty(connectionCfg.get(CALLBACK_URL)) )
			config.set(CALLBACK_URL, connectionCfg.get(CALLBACK_URL));
		
		String grantType = connectionCfg.get("grantType");
		if( !StringUtil.isNullOrEmpty(grantType) )
			config.set("grantType",grantType);
		
		// The underscore-prefixed key wins. For example, if "_OAuthAccessToken" is empty and
		// "OAuthAccessToken" holds a value, that value is used; either way the result is stored as
		// "OAuthAccessToken".
		String accessToken = connectionCfg.get(ACCESS_TOKEN);
		if(StringUtil.isNullOrEmpty(accessToken))
		{
			accessToken = connectionCfg.get("OAuthAccessToken");
		}
		if( !StringUtil.isNullOrEmpty(accessToken) )
            config.set("OAuthAccessToken", accessToken);
		
		String refreshToken = connectionCfg.get(REFRESH_TOKEN);
		if(StringUtil.isNullOrEmpty(refreshToken))
		{
			refreshToken = connectionCfg.get("OAuthRefreshToken");
		}
		if( !StringUtil.isNullOrEmpty(refreshToken) )
			config.set("OAuthRefreshToken", refreshToken);
		
		// The lookup runs only when no "_baseUrl" is stored and copyBaseUrl is true, and the
		// single-argument overload passes true. The context is cast to ServiceExecutor and no
		// result sink is supplied.
		if(StringUtil.isNullOrEmpty(connectionCfg.get("_baseUrl")) && copyBaseUrl)
		{
			((ServiceExecutor)actionContext).execute(
					new BaseUrlLookup(), config, (ResultSink) null);
		}
		// Unlike the guarded copies above, these set calls are unconditional and run whatever the
		// stored values are.
		config.set("baseUrl"           , connectionCfg.get("_baseUrl"));
		config.set("bulkUrl"           , connectionCfg.get("_bulkUrl"));
		config.set("standardUrl"           , connectionCfg.get("_standardUrl"));
		config.set("useBulkApi"           , connectionCfg.get("useBulkApi"));
		
		// Here the prefix goes the other way: source keys without an underscore are stored under
		// underscored names.
		config.set("_nextToken"           ,connectionCfg.get("nextToken"));
		
		config.set("_retryCount"               , connectionCfg.get("retryCount"));
		config.set("_retryInterval"               , connectionCfg.get("retryInterval"));
	}
	
	/**
	 * Reads "connectionobject" from the same "_connection" settings that copyConnectionSettings
	 * uses.
	 */
	public static String getConnectionObject(ActionContext actionContext) throws ActionException {
		LanguageService languageService = (LanguageService)actionContext.getService("language.service");		
        TokenResponse config = languageService.getSettings("_connection");
		return config.get("connectionobject");
	}	
	
}
