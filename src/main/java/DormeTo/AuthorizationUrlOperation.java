/*
 * Builds an authorization URL from the connection settings and emits it as a single row with one
 * URL field.
 */
package DormeTo;

/**
 * eloquaadoGetUserAuthorizationUrl: the URL where the user grants the app access (code grant),
 * for the client id of the connection and the CallbackUrl input (else the connection's).
 */
public class AuthorizationUrlOperation implements Describable {
	public void execute(RequestContext context) throws ActionException {
		TokenResponse settings = ((LanguageService) context.getService("language.service")).getSettings("_connection");
		String callback = context.get("CallbackUrl");
		// When StringUtil.isEmpty finds no CallbackUrl input, the connection's CallbackURL setting
		// is used instead.
		if (StringUtil.isEmpty(callback))
			callback = settings.get("CallbackURL");
		// Both the client id and the callback are URL-encoded; the scope is fixed.
		context.set("URL", EloquaConstants.oauthAuthorizeUrl + "?response_type=code&client_id="
				+ StringUtil.urlEncode(settings.get("OAuthClientId")) + "&redirect_uri="
				+ StringUtil.urlEncode(callback) + "&scope=full");
		context.pushRow();
	}
}
