package DormeTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP exchange over HttpURLConnection, with the connection's Timeout, proxy and firewall
 * settings. A status of 400 or more becomes an ActionException whose message carries the status.
 */
public class HttpRequest {
	private final InternalConnection connection;
	private String url;
	private String authorization;
	private String contentType;
	private String body;
	private String response;

	/**
	 * connection: whose settings apply; null means the defaults (60 s, the JVM's proxy). The ops
	 * pass their context's getConnection() / getBaseUrl(), which hand over this connection.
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
		String value = connection == null ? null : connection.getSetting(name);
		return value == null ? "" : value.trim();
	}

	private void log(String message, int level) {
		if (connection != null)
			connection.log(message, level);
	}

	private String send(String method) throws ActionException {
		response = null;
		HttpURLConnection http = null;
		try {
			String proxyAuthorization = null;
			Proxy proxy = null;
			String firewallType = setting("FirewallType");
			if (setting("FirewallServer").length() > 0 && firewallType.toUpperCase().startsWith("SOCKS")) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(setting("FirewallServer"), StringUtil.parseInt(setting("FirewallPort"), 1080)));
			} else if (setting("FirewallServer").length() > 0 && firewallType.equalsIgnoreCase("TUNNEL")) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("FirewallServer"), StringUtil.parseInt(setting("FirewallPort"), 80)));
				proxyAuthorization = new ProxyConfig(setting("FirewallServer"), 80, setting("FirewallUser"), setting("FirewallPassword")).getAuthorization();
			} else if (setting("ProxyServer").length() > 0 && !StringUtil.toBoolean(setting("ProxyAutoDetect"), true)) {
				ProxyConfig config = new ProxyConfig(setting("ProxyServer"), StringUtil.parseInt(setting("ProxyPort"), 80), setting("ProxyUser"), setting("ProxyPassword"));
				if (setting("ProxyAuthScheme").equalsIgnoreCase("NONE"))
					config.setAuthScheme(3);
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getHost(), config.getPort()));
				proxyAuthorization = config.getAuthorization();
			}
			http = (HttpURLConnection)(proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
			int timeout = StringUtil.parseInt(setting("Timeout"), 60) * 1000;
			http.setConnectTimeout(Math.max(timeout, 0));
			http.setReadTimeout(Math.max(timeout, 0));
			http.setRequestMethod(method);
			if (!StringUtil.isNullOrEmpty(authorization))
				http.setRequestProperty("Authorization", authorization);
			if (!StringUtil.isNullOrEmpty(proxyAuthorization))
				http.setRequestProperty("Proxy-Authorization", proxyAuthorization);
			http.setRequestProperty("Accept", "application/json");
			log(method + " " + url, 2);
			if (body != null && !method.equals("GET") && !method.equals("DELETE")) {
				if (contentType != null)
					http.setRequestProperty("Content-Type", contentType);
				http.setDoOutput(true);
				log("Request body: " + body, 3);
				OutputStream out = http.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = http.getResponseCode();
			String text = read(status >= 400 ? http.getErrorStream() : http.getInputStream());
			log("Response " + status + ": " + text, 3);
			if (status >= 400)
				throw new ActionException("HTTP", "HTTP protocol error. " + status + " " + http.getResponseMessage() + (text.length() > 0 ? ". " + text : "."));
			response = text;
			return response;
		} catch (IOException e) {
			throw new ActionException("HTTP", ExceptionUtil.describe(e));
		} finally {
			if (http != null)
				http.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
