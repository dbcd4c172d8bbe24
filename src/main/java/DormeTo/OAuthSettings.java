/*
 * Holds one OAuth sign-in's values through plain accessors and moves tokens between a token
 * response and a properties file. fromContext fills only the file location; the other values come
 * from setters. save writes whichever of the access token, refresh token, expiry and token type
 * are present, creating parent folders first. load reads back only the two tokens into
 * underscore-prefixed keys. Both find the file through file, which expands environment variables
 * and turns backslashes into the platform separator.
 */
package DormeTo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One OAuth sign-in: the client, the sign-in service's URLs, the messages the callback page shows,
 * the code the redirect brings, and the settings file (OAuthSettingsLocation) the tokens are saved
 * to and read from.
 */
public class OAuthSettings {
	private static final String[] SAVED = { "OAuthAccessToken", "OAuthRefreshToken", "ExpiresIn", "TokenType" };

	private String version, successMessage, failureMessage, authorizationUrl, tokenUrl, callbackUrl;
	private String clientId, clientSecret, state, authorizationCode, location;

	/** The settings of the context's item (the connection's, as ConnectionPropertyCopier gives them). */
	public static OAuthSettings fromContext(ActionContext context) {
		OAuthSettings settings = new OAuthSettings();
		settings.location = context.getValue("OAuthSettingsLocation");
		return settings;
	}

	/**
	 * The settings file, %NAME% taken from the environment and \ as the separator; null when no
	 * location is set or it names a variable the environment lacks.
	 */
	static File file(String location) {
		if (StringUtil.isEmpty(location))
			return null;
		// For example, %HOME%\a\b.txt with HOME=/h becomes /h\a\b.txt, then /h/a/b.txt where the
		// separator is /.
		Matcher m = Pattern.compile("%([^%]+)%").matcher(location);
		StringBuffer path = new StringBuffer();
		while (m.find()) {
			String value = System.getenv(m.group(1));
			if (value == null)
				return null;
			// quoteReplacement keeps any $ or \ in the variable's value literal; otherwise
			// appendReplacement would read them as group references or escapes.
			m.appendReplacement(path, Matcher.quoteReplacement(value));
		}
		m.appendTail(path);
		return new File(path.toString().replace('\\', File.separatorChar));
	}

	/** Saves the token row's values to the settings file. */
	public void save(TokenResponse tokens) throws ActionException {
		File f = file(location);
		if (f == null)
			return;
		Properties p = new Properties();
		// Null values are skipped because Properties, being a Hashtable, throws on a null value; a
		// missing token is left out of the file.
		for (String name : SAVED)
			if (tokens.get(name) != null)
				p.setProperty(name, tokens.get(name));
		try {
			// mkdirs creates missing folders and its result is not checked, so a failure shows up
			// when the output stream opens.
			if (f.getAbsoluteFile().getParentFile() != null)
				f.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(f)) {
				p.store(out, null);
			}
		} catch (IOException e) {
			throw new ActionException("OAuth2", "The OAuth settings could not be saved to " + f + ": " + ExceptionUtil.describe(e));
		}
	}

	/** Reads saved tokens into the connection's item as _OAuthAccessToken and _OAuthRefreshToken. */
	public static void load(TokenResponse connection) {
		File f = file(connection.get("OAuthSettingsLocation"));
		// When no file exists yet, as before the first save, nothing is loaded and the connection
		// keeps its values.
		if (f == null || !f.isFile())
			return;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			// A read failure is treated the same way and is not reported.
			return;
		}
		for (String name : new String[] { "OAuthAccessToken", "OAuthRefreshToken" })
			if (!StringUtil.isEmpty(p.getProperty(name)))
				connection.set("_" + name, p.getProperty(name));
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}

	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
}
