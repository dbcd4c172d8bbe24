/*
 * Shared string constants for a web-service connector. The login, identity and OAuth endpoint URLs
 * are all built from one login base. The file also holds the connection-property schema as an XML
 * fragment, the key names for request options, and JSON templates that map field names to {{...}}
 * placeholders for each activity kind. Every member is static and is set once when the class
 * loads, in textual order, so each URL built from the base sees the value fixed at that moment.
 * The class is package-private, so only code in the same package can read these values.
 */
package DormeTo;

class EloquaConstants {
	
	

	/**
	 * Read from a JVM system property once, at class initialization, falling back to the built-in
	 * login host when the property is absent. Setting the property after this class has loaded
	 * changes nothing here or in any URL derived from it below.
	 */
	public static final String loginUrl = System.getProperty("eloqua.loginUrl", "https://login.eloqua.com");
	/**
	 * Appends the identity path to the login base at class load. The field is not final, so a
	 * later assignment replaces the whole URL rather than following the base.
	 */
	public static String identityUrl = loginUrl + "/id";
	/**
	 * Versions are kept as text in public mutable fields. Each is independent, so changing one
	 * does not change the others.
	 */
	public static String oauthVersion = "2.0";
    public static String protocolVersion = "2.0";
    public static String legacyVersion = "1.0";

    /**
     * Connection-property schema written as a run of sibling input elements with no enclosing
     * root, so a parser must wrap it or read it as a fragment. Attributes are single-quoted, which
     * is why apostrophes inside descriptions appear as &apos;. Defaults are given under both def=
     * and default=, and allowed choices under both values= and value=, so code reading this schema
     * meets both spellings.
     */
    public static String connectionParamsXml = "<input name='company'        desc='' /><input name='username'       desc='' /><input name='password'       desc='' /><input name='token'          desc='The OAuth token if OAuth is beign used.' /><input name='token_secret'   desc='The OAuth token secret if OAuth is beign used.'/><input name='client_id'      desc='The OAuth client id if OAuth is being used.'/><input name='client_secret'  desc='The OAuth client secret if OAuth is being used.'/><input name='usemanagedsecurityapi' desc='Is use managed Security API .' /><input name='sslcert'            desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/><input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/><input name='verbosity'         desc='The detail level that the connector will use when logging the exchange/transferred data to the LogFile.'/><input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' /><input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/><input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>";

    
    /**
     * These match the name attributes of the first three inputs in the schema string above, so
     * renaming one without the other splits them.
     */
    public static final String companyParam  = "company";
    public static final String usernameParam = "username";
    public static final String passwordParam = "password";
    
    /**
     * Only key names live here, with no default values or checks attached; callers supply and
     * validate the values.
     */
    public static final String elementNameParam = "elementName";
    public static final String baseUrlParam = "baseUrl";
    public static final String depthParam = "depth";
    public static final String criteriaParam = "criteria";
    public static final String pageSizeParam = "pageSize";
    public static final String orderByParam = "orderBy";
    public static final String dirParam = "dir";
    
    /**
     * pathSeparator is a single slash while jsonPath has a slash on both sides, so callers joining
     * pieces must account for which piece already carries the slash.
     */
    public static final String pathSeparator = "/";
    public static final  String jsonPath = "/json/";
    
	
	/**
	 * Authorize and token endpoints are built from the same login base as identityUrl; unlike
	 * identityUrl, these are final.
	 */
	public static final String oauthAuthorizeUrl = loginUrl + "/auth/oauth2/authorize";
	public static final String oauthTokenUrl = loginUrl + "/auth/oauth2/token";
	
	public static final String limitParam = "limit";
	public static final String offsetParam = "offset";
	public static final String dateTimeColumnsParam = "dateTimeColumns";
	
	/**
	 * customPrefix includes a trailing underscore; none of the three fixed type names after it
	 * begins with that prefix.
	 */
	public static final String customPrefix = "Custom_";
	public static final String customObjectName = "CustomObject";
	public static final String customObjectFieldName = "CustomObjectField";
	public static final String customObjectTableName = "CustomObjectTable";

	
	/**
	 * Each {{...}} placeholder sits inside double quotes, so every value, ids and timestamps
	 * included, comes out as a JSON string once filled in. Two forms appear: Activity.Field(Name)
	 * for a named field and dotted paths such as Activity.Asset.Id for related objects. The last
	 * entry has no trailing comma, so adding a field after CampaignId needs a comma on the line
	 * above it.
	 */
	public static final String emailOpenActivityTemplate = 
		      "{\n" + 
		      "   \"Id\":\"{{Activity.Id}}\",\n" + 
		      "   \"Type\":\"{{Activity.Type}}\",\n" + 
		      "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
		      "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
		      "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
		      "   \"IpAddress\":\"{{Activity.Field(IpAddress)}}\",\n" + 
		      "   \"VisitorId\":\"{{Activity.Visitor.Id}}\",\n" + 
		      "   \"EmailRecipientId\":\"{{Activity.Field(EmailRecipientId)}}\",\n" + 
		      "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" + 
		      "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" + 
		      "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" + 
		      "   \"SubjectLine\":\"{{Activity.Field(SubjectLine)}}\",\n" + 
		      "   \"EmailWebLink\":\"{{Activity.Field(EmailWebLink)}}\",\n" + 
		      "   \"VisitorExternalId\":\"{{Activity.Visitor.ExternalId}}\",\n" + 
		      "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
		      "}";
	
	/**
	 * Same fields as emailOpenActivityTemplate plus EmailClickedThruLink, placed before
	 * VisitorExternalId.
	 */
	public static final String emailClickActivityTemplate =
		      "{\n" + 
		      "   \"Id\":\"{{Activity.Id}}\",\n" + 
		      "   \"Type\":\"{{Activity.Type}}\",\n" + 
		      "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
		      "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
		      "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
		      "   \"IpAddress\":\"{{Activity.Field(IpAddress)}}\",\n" + 
		      "   \"VisitorId\":\"{{Activity.Visitor.Id}}\",\n" + 
		      "   \"EmailRecipientId\":\"{{Activity.Field(EmailRecipientId)}}\",\n" + 
		      "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" + 
		      "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" + 
		      "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" + 
		      "   \"SubjectLine\":\"{{Activity.Field(SubjectLine)}}\",\n" + 
		      "   \"EmailWebLink\":\"{{Activity.Field(EmailWebLink)}}\",\n" + 
		      "   \"EmailClickedThruLink\":\"{{Activity.Field(EmailClickedThruLink)}}\",\n" + 
		      "   \"VisitorExternalId\":\"{{Activity.Visitor.ExternalId}}\",\n" + 
		      "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
		      "}";
	
	/**
	 * Holds the open template's fields minus IpAddress, VisitorId and VisitorExternalId, with
	 * AssetId moved ahead of AssetName.
	 */
	public static final String emailSendActivityTemplate = 
		"{\n" + 
	    "   \"Id\":\"{{Activity.Id}}\",\n" + 
	    "   \"Type\":\"{{Activity.Type}}\",\n" + 
	    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
	    "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
	    "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
	    "   \"EmailRecipientId\":\"{{Activity.Field(EmailRecipientId)}}\",\n" +
	    "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" +
	    "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" + 
	    "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" + 
	    "   \"SubjectLine\":\"{{Activity.Field(SubjectLine)}}\",\n" + 
	    "   \"EmailWebLink\":\"{{Activity.Field(EmailWebLink)}}\",\n" + 
	    "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
	    "}";
	
	
	/**
	 * Same field set as emailUnsubscribeActivityTemplate, but the two are separate strings, so
	 * editing one does not change the other.
	 */
	public static final String emailSubscribeActivityTemplate = 
		    "{\n" + 
		    "   \"Id\":\"{{Activity.Id}}\",\n" + 
		    "   \"Type\":\"{{Activity.Type}}\",\n" + 
		    "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" + 
		    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
		    "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
		    "   \"EmailRecipientId\":\"{{Activity.Field(EmailRecipientId)}}\",\n" +
		    "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" +
		    "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" + 
		    "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
		    "}";
	
	/**
	 * AssetId comes right after Type, ahead of CreatedAt. No contact or visitor placeholder
	 * appears, so the only person-level fields are EmailAddress and EmailRecipientId.
	 */
	public static final String emailUnsubscribeActivityTemplate =
			
			"{\n" +
			 "   \"Id\":\"{{Activity.Id}}\",\n" + 
			 "   \"Type\":\"{{Activity.Type}}\",\n" + 
			 "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" + 
			 "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
			 "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
			 "   \"EmailRecipientId\":\"{{Activity.Field(EmailRecipientId)}}\",\n" + 
			 "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" +
			 "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" + 
			 "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
			 "}";
			 
	/**
	 * Has no asset or campaign placeholders; the numeric fields NumberOfPages and Duration are
	 * still emitted as quoted strings.
	 */
	public static final String webVisitActivityTemplate =
			"{\n" +
				    "   \"Id\":\"{{Activity.Id}}\",\n" + 
				    "   \"Type\":\"{{Activity.Type}}\",\n" + 
				    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
				    "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
				    "   \"VisitorId\":\"{{Activity.Visitor.Id}}\",\n" + 
				    "   \"VisitorExternalId\":\"{{Activity.Visitor.ExternalId}}\",\n" + 
				    "   \"ReferrerUrl\":\"{{Activity.Field(ReferrerUrl)}}\",\n" + 
				    "   \"IpAddress\":\"{{Activity.Field(IpAddress)}}\",\n" +
				    "   \"NumberOfPages\":\"{{Activity.Field(NumberOfPages)}}\",\n" +
				    "   \"FirstPageViewUrl\":\"{{Activity.Field(FirstPageViewUrl)}}\",\n" +
				    "   \"Duration\":\"{{Activity.Field(Duration)}}\"\n" +
				    "}";
	
	/**
	 * RawData is a single quoted Field placeholder, so whatever that field holds lands in one JSON
	 * string value.
	 */
	public static final String formSubmitActivityTemplate =
				"{\n" +
				    "   \"Id\":\"{{Activity.Id}}\",\n" + 
				    "   \"Type\":\"{{Activity.Type}}\",\n" + 
				    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
				    "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
				    "   \"VisitorId\":\"{{Activity.Visitor.Id}}\",\n" + 
				    "   \"VisitorExternalId\":\"{{Activity.Visitor.ExternalId}}\",\n" + 
				    "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" +
				    "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" +
				    "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" +
				    "   \"RawData\":\"{{Activity.Field(RawData)}}\",\n" +
				    "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
				    "}";
	
	/**
	 * CampaignId comes fifth, right after ContactId, rather than last as in the other templates
	 * that carry it. IsWebTrackingOptedIn is quoted, so it comes out as a string, not a JSON
	 * boolean.
	 */
	public static final String pageViewActivityTemplate = 
				"{\n" +
				    "   \"Id\":\"{{Activity.Id}}\",\n" + 
				    "   \"Type\":\"{{Activity.Type}}\",\n" + 
				    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
				    "   \"ContactId\":\"{{Activity.Contact.Id}}\",\n" + 
				    "   \"CampaignId\":\"{{Activity.Campaign.Id}}\",\n" + 
				    "   \"VisitorId\":\"{{Activity.Visitor.Id}}\",\n" + 
				    "   \"VisitorExternalId\":\"{{Activity.Visitor.ExternalId}}\",\n" +
				    "   \"WebVisitId\":\"{{Activity.Field(WebVisitId)}}\",\n" + 
				    "   \"Url\":\"{{Activity.Field(Url)}}\",\n" + 
				    "   \"ReferrerUrl\":\"{{Activity.Field(ReferrerUrl)}}\",\n" + 
				    "   \"IpAddress\":\"{{Activity.Field(IpAddress)}}\",\n" + 
				    "   \"IsWebTrackingOptedIn\":\"{{Activity.Field(IsWebTrackingOptedIn)}}\"\n" + 
				    "}";
	
	/**
	 * Identifies the recipient only by EmailAddress; there is no contact, visitor or recipient-id
	 * placeholder.
	 */
	public static final String bouncebackActivityTemplate = 
				"{\n" +
				    "   \"Id\":\"{{Activity.Id}}\",\n" + 
				    "   \"Type\":\"{{Activity.Type}}\",\n" + 
				    "   \"CreatedAt\":\"{{Activity.CreatedAt}}\",\n" + 
				    "   \"EmailAddress\":\"{{Activity.Field(EmailAddress)}}\",\n" + 
				    "   \"AssetId\":\"{{Activity.Asset.Id}}\",\n" +
				    "   \"AssetType\":\"{{Activity.Asset.Type}}\",\n" +
				    "   \"AssetName\":\"{{Activity.Asset.Name}}\",\n" +
				    "   \"CampaignId\":\"{{Activity.Campaign.Id}}\"\n" + 
				    "}";
				

	/**
	 * Single-placeholder templates that yield just the contact id or the account id.
	 */
	public static final String contactIdTemplate = "{{Contact.Id}}";
    public static final String accountIdTemplate = "{{Account.Id}}";
	
	/**
	 * {0} is a positional slot in java.text.MessageFormat style for the attempt number. The text
	 * has no single quotes, which that format would treat as escapes.
	 */
	public static final String bulkExportRetryMessage = "[Retry Bulk Export] HTTP 500 Error encountered. Retrying (attempt {0}).";

}
