/*
 * Gets OAuth tokens from the token endpoint and publishes them as output values. execute copies
 * connection settings into the context, rejects any auth mode other than app, and then builds a
 * request body for one of three grant types. These are password (form encoded), code (JSON built
 * after requestAuthorization fills in the authorization code) and refresh_token (JSON). The body
 * is sent with Basic client credentials. processResponse maps the JSON reply into the tokens list,
 * and execute saves and outputs only its first entry.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Request access token or refresh access token using refresh token.
 *
 */
public class OAuthTokenAction extends EloquaApiRequestBase implements Describable
{
	/**
	 * The parsed token responses.
	 */
	private ArrayList<TokenResponse>	tokens = null;

	/**
	 * Returns an XML string that includes information about the input and output
	 * parameters to the action.
	 */
	public String describe()
	{
		// The metadata is fixed text and does not depend on any state of the action.
		StringBuffer xml = new StringBuffer();
		xml.append("<rsb:info desc='Get access token or get new access token by refresh token.'>");
		xml.append("<input name='OAuthClientId'       desc='The client ID.' required='true' />");
		xml.append("<input name='OAuthClientSecret'   desc='The client secret.' required='true' />");		
		xml.append("<input name='CallbackURL'         desc='The call back url.' required='true' />");
		xml.append("<output name='OAuthAccessToken '  desc='The access token used to be user authorization.'/>");
		xml.append("<output name='OAuthRefreshToken '  desc='The refresh token used to be user authorization.'/>");		
		xml.append("</rsb:info>");
		return xml.toString();
	}

	/**
	 * Requests the access token for the configured grant type.
	 */
	public void execute(RequestContext aContext) throws ActionException
	{
		// The client, the user and the tokens come from the connection's settings (_connection).
		ConnectionPropertyCopier.copyConnectionSettings(aContext, aContext.getItem(), false);
		//Find the authentication mode being used.                     
        String authMode = 
          aContext.getValue("authMode");
        
        //Only the app mode (or none) is supported
        if (!StringUtil.isNullOrEmpty(authMode) && !authMode.equalsIgnoreCase("app")) 
        {
          // A null or empty authMode passes. Any value other than app, compared without regard to
          // letter case, fails before a request is built.
          throw Messages.createException(
        		"OAuth2", 
              "OAuth2 failed: '{0}'", 
              new Object[]{"AuthMode [" + authMode + "]" + " not supported."});
        }
        String grantType = aContext.getValue("grantType");
		String clientId = aContext.getValue("OAuthClientId");
		String clientSecret = aContext.getValue("OAuthClientSecret");
		String company = aContext.getValue("company");		
		String callbackUrl = aContext.getValue("CallbackURL");		
		HttpRequest httpClient = new HttpRequest(aContext.getConnection());
		StringBuffer out = new StringBuffer();
		// Build header.    
		httpClient.setAuthorization(
          "Basic " +
          StringUtil.base64Encode(clientId + ":" + clientSecret));
        // Build request URL.
		httpClient.setUrl(EloquaConstants.oauthTokenUrl);
		// A missing or empty grantType defaults to the authorization code flow. The comparisons
		// below lowercase the value, so REFRESH_TOKEN also matches.
		if (StringUtil.isNullOrEmpty(grantType)) grantType = "code"; 
		if(grantType.toLowerCase().equals("password")) {
	        out.append(UrlEncoder.encode("grant_type")).append("=").
	          append(UrlEncoder.encode("password")).append("&");
	        out.append(UrlEncoder.encode("scope")).append("=").
	          append(UrlEncoder.encode("full")).append("&");
	        // The username sent is the company, a backslash, then the username. For example,
	        // company x and user y give x\y before URL encoding.
	        out.append(UrlEncoder.encode("username")).append("=").
	          append(UrlEncoder.encode(company +"\\"+ aContext.getValue("username"))).append("&");
	        out.append(UrlEncoder.encode("password")).append("=").
	          append(UrlEncoder.encode(aContext.getValue("password")));        
	        // Set content type for the payload.
	        httpClient.setContentType("application/x-www-form-urlencoded");
		}else if(grantType.toLowerCase().equals("code")){
          // Settings are read from the context and then overwritten with this flow's endpoints,
          // client credentials, callback URL and a fixed state value.
          OAuthSettings oauthSettings = OAuthSettings.fromContext(aContext);                   
          oauthSettings.setVersion("2.0");
	      oauthSettings.setSuccessMessage("Eloqua Authorization Successful!");
          oauthSettings.setFailureMessage("Eloqua Authorization Failed!");	                
          oauthSettings.setAuthorizationUrl(EloquaConstants.oauthAuthorizeUrl);	                
          oauthSettings.setTokenUrl(EloquaConstants.oauthTokenUrl);	                
          oauthSettings.setCallbackUrl(callbackUrl);
          oauthSettings.setClientSecret(clientSecret);
          oauthSettings.setClientId(clientId);
          oauthSettings.setState("unknown");
          // This call must come before the body is built, because the body reads the authorization
          // code from oauthSettings afterward.
          UrlEncoder.requestAuthorization(oauthSettings, aContext, false, 1);
          out.append("{");
          out.append(StringUtil.jsonQuote("grant_type")).append(":").
          append(StringUtil.jsonQuote("authorization_code")).append(",");
          out.append(StringUtil.jsonQuote("code")).append(":").
          append(StringUtil.jsonQuote(oauthSettings.getAuthorizationCode())).append(",");
          out.append(StringUtil.jsonQuote("redirect_uri")).append(":").
          append(StringUtil.jsonQuote(callbackUrl));
          out.append("}");
          // Set content type for the payload.
          httpClient.setContentType("application/json");          
		}else if(grantType.toLowerCase().equals("refresh_token")){
          // The refresh body takes the refresh token from the OAuthRefreshToken input and sends it
          // with full scope and the callback URL.
          out.append("{");
          out.append(StringUtil.jsonQuote("grant_type")).append(":").
          append(StringUtil.jsonQuote("refresh_token")).append(",");
          out.append(StringUtil.jsonQuote("refresh_token")).append(":").
          append(StringUtil.jsonQuote(aContext.getValue("OAuthRefreshToken"))).append(",");
          out.append(StringUtil.jsonQuote("scope")).append(":").
          append(StringUtil.jsonQuote("full")).append(",");
          out.append(StringUtil.jsonQuote("redirect_uri")).append(":").
          append(StringUtil.jsonQuote(callbackUrl));
          out.append("}");
          // Set content type for the payload.
          httpClient.setContentType("application/json");
		}else{
            // Any other grant type fails before a request is sent.
            throw Messages.createException(
                    "OAuth2", 
                    "OAuth2 failed: '{0}'", 
                    new Object[]{"GrantType [" + grantType + "]" + " not supported."});
      	}
		// Every branch that reaches this point has filled out, so the request is always sent here.
		if (out.length() > 0) {
          httpClient.setBody(out.toString());
          // The raw response text goes straight to processResponse.
          String response = httpClient.send();
			try {
				processResponse(aContext, response);
			} catch (Exception ex) {
				// Exceptions from parsing are rethrown with their message, including the one
				// raised for an empty response.
				throw Messages.createException(
						"OAuth2",
						"The response could not be parsed. {0}",
						new Object[]{ExceptionUtil.messageOf(ex)});
			}
		}
		// Only the first mapped record is saved and output. With no records, nothing is pushed.
		if (tokens != null && tokens.size() > 0) {
			TokenResponse r = tokens.get(0);
			// The token is stored in the OAuth settings before its fields are copied to the
			// outputs.
			OAuthSettings.fromContext(aContext).save(r);
			aContext.setValue("OAuthAccessToken", r.getValue("OAuthAccessToken"));
			aContext.setValue("TokenType", r.getValue("TokenType"));
			aContext.setValue("OAuthRefreshToken", r.getValue("OAuthRefreshToken"));
			aContext.setValue("ExpiresIn", r.getValue("ExpiresIn"));
			// pushItem is called once, after all four output values are set.
			aContext.pushItem();
		}
	}

	@Override
	protected void processResponse(RequestContext aContext, String response) throws ActionException
	{
		// A null or empty response is rejected before any mapping.
		if (StringUtil.isNullOrEmpty(response))throw Messages.createException("AppendRow","Response is empty", new Object[0]);
		JsonMapper mapper = new JsonMapper(aContext);
		// Each key is a JSON path from the response root and each value is the output name it
		// fills. For example, /access_token fills OAuthAccessToken.
		Hashtable<String,String> mappings = new Hashtable<String,String>();
		mappings.put("/access_token", "OAuthAccessToken");
		mappings.put("/token_type", "TokenType");
		mappings.put("/refresh_token", "OAuthRefreshToken");
		mappings.put("/expires_in", "ExpiresIn");
		mapper.setMappings(mappings, new ArrayList<String>(), false);
		mapper.parse(response);
		// The results replace any list kept from an earlier call on this object.
		tokens = mapper.getResults();
	}

}
