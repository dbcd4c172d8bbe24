package DormeTo;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Form encoding, and the code grant's sign-in through the user's browser. */
public class UrlEncoder {
	public static String encode(String s) {
		return StringUtil.urlEncode(s);
	}

	/**
	 * Listens on the CallbackURL's port, opens the authorization URL in the browser (where none can
	 * be opened, fetches it and follows its redirect to the callback) and keeps the code the
	 * redirect brings as the settings' authorization code. The flag and number the caller passes
	 * select nothing here.
	 */
	public static void requestAuthorization(OAuthSettings settings, ActionContext context, boolean flag, int count)
			throws ActionException {
		final InternalConnection connection = context.getConnection();
		final String url = settings.getAuthorizationUrl() + "?response_type=code&client_id=" + encode(settings.getClientId())
				+ "&redirect_uri=" + encode(settings.getCallbackUrl()) + "&scope=full&state=" + encode(settings.getState());
		final String[] failure = new String[1];
		String code = null, error = null;
		try {
			URI callback = new URI(settings.getCallbackUrl());
			final ServerSocket server = new ServerSocket(callback.getPort() < 0 ? 80 : callback.getPort(), 1,
					InetAddress.getByName(callback.getHost()));
			try {
				String timeout = connection == null ? null : connection.getSetting("Timeout");
				server.setSoTimeout(Math.max(StringUtil.parseInt(timeout, 60), 0) * 1000);
				if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
						&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					Desktop.getDesktop().browse(new URI(url));
				} else {
					new Thread(() -> {
						try {
							HttpRequest request = new HttpRequest(connection);
							request.setUrl(url);
							request.get();
						} catch (ActionException e) {
							failure[0] = e.getMessage();
							try {
								server.close();
							} catch (IOException ignored) {
							}
						}
					}).start();
				}
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					String line = in.readLine();
					for (String h = line; h != null && h.length() > 0;)
						h = in.readLine();
					String[] parts = line == null ? new String[0] : line.split(" ");
					String path = parts.length > 1 ? parts[1] : "";
					String query = path.indexOf('?') < 0 ? "" : path.substring(path.indexOf('?') + 1);
					for (String pair : query.split("&")) {
						int eq = pair.indexOf('=');
						String name = eq < 0 ? pair : pair.substring(0, eq);
						String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
						if (name.equals("code"))
							code = value;
						else if (name.equals("error"))
							error = value;
					}
					byte[] page = ("<html><body>" + (StringUtil.isEmpty(code) ? settings.getFailureMessage()
							: settings.getSuccessMessage()) + "</body></html>").getBytes(StandardCharsets.UTF_8);
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(page);
					out.flush();
				}
			} finally {
				server.close();
			}
		} catch (Exception e) {
			error = failure[0] != null ? failure[0] : ExceptionUtil.describe(e);
		}
		if (StringUtil.isEmpty(code))
			throw Messages.createException("OAuth2", "OAuth2 failed: '{0}'",
					new Object[] { "No authorization code was received" + (error == null ? "." : ": " + error) });
		settings.setAuthorizationCode(code);
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}
}
