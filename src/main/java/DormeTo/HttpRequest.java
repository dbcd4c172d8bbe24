/*
 * Sends one request and returns its body. send(method) picks the route first: a SOCKS firewall,
 * then a TUNNEL firewall used as an HTTP proxy, then ProxyServer when ProxyAutoDetect is false,
 * and otherwise the JVM's default; only the first route that applies is used. It then installs
 * certificate pinning, sets timeouts and headers, writes the body for POST and PUT, and reads the
 * reply. Every setting comes through setting(), which gives a trimmed empty string when the
 * connection or the setting is missing. response is reset on each call and set only on success.
 */
package DormeTo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One HTTP exchange over HttpURLConnection, with the connection's Timeout, proxy and firewall
 * settings. A status of 400 or more becomes an ActionException whose message carries the status.
 */
public class HttpRequest {
	/**
	 * The position in this array is the number setAuthScheme receives, so the order matters. A
	 * name not in the array, including an empty ProxyAuthScheme, gives -1, which becomes 0, BASIC.
	 */
	private static final String[] PROXY_SCHEMES = { "BASIC", "DIGEST", "PROPRIETARY", "NONE", "NTLM", "NEGOTIATE" };
	private final InternalConnection connection;
	private String url;
	private String authorization;
	private String contentType;
	private String body;
	/**
	 * The body of the last successful call; null before any call and after one that threw.
	 */
	private String response;

	/**
	 * connection: whose settings apply; null means the defaults (60 s, the JVM's proxy). The ops
	 * pass their context's getConnection(), which hands over this connection.
	 */
	public HttpRequest(InternalConnection connection) {
		this.connection = connection;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getResponse() {
		return response;
	}

	public String get() throws ActionException {
		return send("GET");
	}

	public String put() throws ActionException {
		return send("PUT");
	}

	public String post() throws ActionException {
		return send("POST");
	}

	public String delete() throws ActionException {
		return send("DELETE");
	}

	/** POST when a body is set, GET otherwise. */
	public String send() throws ActionException {
		return send(body != null ? "POST" : "GET");
	}

	private String setting(String name) {
		// A null connection and an unset name both end as the empty string, so callers test
		// length() rather than null.
		String value = connection == null ? null : connection.getSetting(name);
		return value == null ? "" : value.trim();
	}

	private void log(String message, int level) {
		if (connection != null)
			connection.log(message, level);
	}

	private String send(String method) throws ActionException {
		// Cleared first so that a call which throws leaves no body from an earlier call.
		response = null;
		HttpURLConnection http = null;
		try {
			String proxyAuthorization = null;
			Proxy proxy = null;
			String firewallType = setting("FirewallType");
			// FirewallType is matched by prefix, so SOCKS4 and SOCKS5 both take this branch;
			// FirewallPort defaults to 1080 here.
			if (setting("FirewallServer").length() > 0 && firewallType.toUpperCase().startsWith("SOCKS")) {
				ProxyConfig config = new ProxyConfig(setting("FirewallServer"), StringUtil.parseInt(setting("FirewallPort"), 1080), setting("FirewallUser"), setting("FirewallPassword"));
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(config.getHost(), config.getPort()));
				// Authenticator.setDefault replaces the JVM-wide authenticator, so these
				// credentials stay registered for later connections in the same process.
				if (config.getUser().length() > 0)
					Authenticator.setDefault(new ProxyAuthenticator(config));
			} else if (setting("FirewallServer").length() > 0 && firewallType.equalsIgnoreCase("TUNNEL")) {
				// TUNNEL uses the firewall as an HTTP proxy on FirewallPort, defaulting to 80, and
				// sends the header getAuthorization builds from FirewallUser and FirewallPassword.
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("FirewallServer"), StringUtil.parseInt(setting("FirewallPort"), 80)));
				proxyAuthorization = new ProxyConfig(setting("FirewallServer"), 80, setting("FirewallUser"), setting("FirewallPassword")).getAuthorization();
			} else if (setting("ProxyServer").length() > 0 && !StringUtil.toBoolean(setting("ProxyAutoDetect"), true)) {
				ProxyConfig config = new ProxyConfig(setting("ProxyServer"), StringUtil.parseInt(setting("ProxyPort"), 80), setting("ProxyUser"), setting("ProxyPassword"));
				// ProxyConfig's schemes: only BASIC (0) gives a header up front, NONE (3) drops the credentials;
				// DIGEST, NTLM and NEGOTIATE answer the proxy's challenge through the JDK's Authenticator.
				int scheme = Arrays.asList(PROXY_SCHEMES).indexOf(setting("ProxyAuthScheme").toUpperCase());
				config.setAuthScheme(Math.max(scheme, 0));
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getHost(), config.getPort()));
				proxyAuthorization = config.getAuthorization();
				if (scheme == 1 || scheme >= 4)
					Authenticator.setDefault(new ProxyAuthenticator(config));
			}
			// With no proxy chosen, openConnection without an argument lets the JVM's own proxy
			// settings apply.
			http = (HttpURLConnection)(proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
			// Pinning is installed only for https URLs with SSLCert set; otherwise the JVM's
			// default trust checks apply.
			if (http instanceof HttpsURLConnection && setting("SSLCert").length() > 0) {
				// SSLCert names the one certificate accepted from the server; it stands in for the host name check.
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new PinnedTrust(setting("SSLCert")) }, null);
				((HttpsURLConnection) http).setSSLSocketFactory(ssl.getSocketFactory());
				((HttpsURLConnection) http).setHostnameVerifier((host, session) -> true);
			}
			// Timeout is in seconds: "30" gives 30000 ms and an unset value gives 60000. Math.max
			// turns a negative value into 0, which HttpURLConnection takes as no limit; a negative
			// timeout would otherwise raise IllegalArgumentException.
			int timeout = StringUtil.parseInt(setting("Timeout"), 60) * 1000;
			http.setConnectTimeout(Math.max(timeout, 0));
			http.setReadTimeout(Math.max(timeout, 0));
			// The method and headers must be set before getOutputStream or getResponseCode,
			// because either call sends the request and later changes then fail.
			http.setRequestMethod(method);
			if (!StringUtil.isNullOrEmpty(authorization))
				http.setRequestProperty("Authorization", authorization);
			if (!StringUtil.isNullOrEmpty(proxyAuthorization))
				http.setRequestProperty("Proxy-Authorization", proxyAuthorization);
			// Every request asks for JSON; no setter changes Accept.
			http.setRequestProperty("Accept", "application/json");
			// The request line is logged at level 2 and bodies at level 3. With
			// InternalConnection's default Verbosity of 1, neither is written.
			log(method + " " + url, 2);
			// A body goes out only with POST or PUT; for GET and DELETE a set body is ignored.
			// setDoOutput must come before getOutputStream.
			if (body != null && !method.equals("GET") && !method.equals("DELETE")) {
				if (contentType != null)
					http.setRequestProperty("Content-Type", contentType);
				http.setDoOutput(true);
				log("Request body: " + body, 3);
				OutputStream out = http.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// getResponseCode sends the request and waits for the reply. For a status of 400 or
			// more, getInputStream would throw, so the error stream is read instead; a null error
			// stream reads as empty.
			int status = http.getResponseCode();
			String text = read(status >= 400 ? http.getErrorStream() : http.getInputStream());
			log("Response " + status + ": " + text, 3);
			// Example: a 404 with body 'x' gives "HTTP protocol error. 404 Not Found. x"; with an
			// empty body the message ends at "Not Found.".
			if (status >= 400)
				throw new ActionException("HTTP", "HTTP protocol error. " + status + " " + http.getResponseMessage() + (text.length() > 0 ? ". " + text : "."));
			response = text;
			return response;
		} catch (IOException | GeneralSecurityException e) {
			throw new ActionException("HTTP", ExceptionUtil.describe(e));
		} finally {
			// Runs on success and failure alike, after the body has already been read into a
			// string.
			if (http != null)
				http.disconnect();
		}
	}

	/**
	 * Gives ProxyUser and ProxyPassword (FirewallUser and FirewallPassword for a SOCKS firewall, whose
	 * login the JDK asks for as protocol SOCKS5) to the proxy server they belong to when it asks.
	 */
	static class ProxyAuthenticator extends Authenticator {
		private final ProxyConfig config;

		ProxyAuthenticator(ProxyConfig config) {
			this.config = config;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Credentials go out only for a proxy request, or the SOCKS5 login, coming from
			// exactly the configured host (case ignored) and port. Anything else gets null, and
			// the JDK goes on without credentials.
			if ((getRequestorType() != RequestorType.PROXY && !"SOCKS5".equals(getRequestingProtocol())) || !config.getHost().equalsIgnoreCase(getRequestingHost())
					|| getRequestingPort() != config.getPort())
				return null;
			return new PasswordAuthentication(config.getUser(), config.getPassword().toCharArray());
		}
	}

	/**
	 * Accepts the server's certificate only when it is the SSLCert one: a PEM certificate or public
	 * key (the text, or a file holding it), or the certificate's SHA-1 or MD5 thumbprint in hex.
	 */
	static class PinnedTrust implements X509TrustManager {
		private final String sslCert;

		PinnedTrust(String sslCert) {
			this.sslCert = sslCert;
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			String text = sslCert;
			try {
				// A value that doesn't start with "-----" and names an existing file is replaced
				// by the file's text. ISO-8859-1 maps each byte to one char, so nothing is lost
				// before the PEM or hex check.
				if (!text.startsWith("-----") && new File(text).isFile())
					text = new String(Files.readAllBytes(new File(text).toPath()), StandardCharsets.ISO_8859_1);
				// Only the leaf certificate, chain[0], is compared; the rest of the chain is not
				// examined.
				byte[] cert = chain[0].getEncoded();
				if (text.contains("-----BEGIN")) {
					// Removing every "-----...-----" marker leaves the base64 body, and the MIME
					// decoder skips the line breaks. The result is compared with both the
					// certificate's DER and its public key's encoding, so either a certificate or
					// a public-key PEM can match.
					byte[] der = Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""));
					if (Arrays.equals(der, cert) || Arrays.equals(der, chain[0].getPublicKey().getEncoded()))
						return;
				} else {
					// Whitespace and colons are removed, so "AB:CD:..." and "abcd..." match alike,
					// and letter case doesn't matter. SHA-1 is tried before MD5.
					String hex = text.replaceAll("[\\s:]", "");
					for (String algorithm : new String[] { "SHA-1", "MD5" })
						if (hex.equalsIgnoreCase(StringUtil.hexEncode(MessageDigest.getInstance(algorithm).digest(cert), true)))
							return;
				}
			} catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
				// IllegalArgumentException is what the base64 decoder throws for text that isn't
				// valid base64.
				throw new CertificateException("SSLCert could not be read: " + e.getMessage(), e);
			}
			// Reached when no form of SSLCert matched, which makes the handshake fail.
			throw new CertificateException("The server certificate is not the one SSLCert accepts: " + chain[0].getSubjectX500Principal());
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// This manager only checks servers; any client chain is refused.
			throw new CertificateException("Client certificates are not checked here.");
		}

		public X509Certificate[] getAcceptedIssuers() {
			// No issuers are offered, since acceptance depends on the pinned value alone.
			return new X509Certificate[0];
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream gives null when the reply has no body, and that reads as an empty string.
		if (in == null)
			return "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
			// "> 0" stops exactly at the end. The whole body is decoded at once, so UTF-8
			// characters split across reads stay whole.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
