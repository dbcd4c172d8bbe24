package DormeTo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TCP client base of the protocol clients. It connects (plain, implicit TLS, or STARTTLS through
 * startSsl), sends bytes, and doEvents hands received bytes to processData. timeout is in seconds
 * of silence from the server; 0 means requests do not wait. Error codes: 201 the connection
 * failed or broke, 301 timeout, 302 interrupted, 336 the TLS handshake failed.
 * Settings (configure "Name=Value", or "Name" to query): SSLStartMode (0 plain, 1 implicit TLS,
 * 2 STARTTLS), SSLServerCert (a PEM or DER certificate file to trust besides the JVM's trust
 * store), SPN.
 */
public class SocketClient {
	static final byte[] EMPTY_BYTES = new byte[0];

	/** The text codec of the protocol strings: UTF-8. */
	static final class TextCodec {
		byte[] encode(String s) {
			return ByteUtil.encodeUtf8(s);
		}

		String decode(byte[] b) {
			return ByteUtil.decodeUtf8(b);
		}
	}

	final TextCodec encoding = new TextCodec();
	final Object lock = new Object();
	long timeout = 60;
	ProtocolException lastError;
	int connectionState;
	int sslStartMode;
	boolean useSsl;
	int standardPort;
	PendingRequest pending;

	private Object listener;
	private String remoteHost = "";
	private int remotePort;
	private String spn = "";
	private String serverCert = "";
	// whether received data is parsed
	private boolean acceptingData = true;
	// 0 simple, 1 DIGEST-MD5, 2 NTLM, 3/6 Kerberos
	private int authMechanism;
	private volatile boolean interrupted;
	private volatile long deadline;
	private volatile Socket socket;
	private InputStream in;
	private OutputStream out;
	private final byte[] readBuffer = new byte[16384];

	public SocketClient(Object listener, Object context) {
		this.listener = listener;
	}

	public void setListener(Object listener) {
		this.listener = listener;
	}

	/** Applies "Name=Value" or answers the query "Name". */
	public String configure(String setting) throws ProtocolException {
		return configure(new ConfigSetting(setting));
	}

	protected String configure(ConfigSetting setting) throws ProtocolException {
		if (setting.matches("SSLStartMode")) {
			if (setting.isQuery())
				return "" + sslStartMode;
			sslStartMode = setting.intValue();
			useSsl = sslStartMode == 1;
		} else if (setting.matches("SSLServerCert")) {
			if (setting.isQuery())
				return serverCert;
			serverCert = setting.stringValue();
		} else if (setting.matches("SPN")) {
			if (setting.isQuery())
				return spn;
			spn = setting.stringValue();
		}
		return "";
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String host) throws ProtocolException {
		remoteHost = host == null ? "" : host;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int port) throws ProtocolException {
		remotePort = port;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	String getSpn() {
		return spn;
	}

	public void setAcceptingData(boolean accept) {
		acceptingData = accept;
	}

	boolean isAcceptingData() {
		return acceptingData;
	}

	public void setAuthMechanism(int mechanism) {
		authMechanism = mechanism;
	}

	int getAuthMechanism() {
		return authMechanism;
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	void openConnection() throws ProtocolException {
		try {
			Socket s = new Socket();
			socket = s;
			s.connect(new InetSocketAddress(remoteHost, remotePort), (int) timeout * 1000);
			if (useSsl)
				s = handshake(s);
			in = s.getInputStream();
			out = s.getOutputStream();
		} catch (IOException e) {
			closeSocket();
			ProtocolException error = new ProtocolException(201, "Cannot connect to " + remoteHost + ":"
					+ remotePort + ": " + ProtocolException.messageOf(e));
			fireConnected(201, error.getMessage());
			throw error;
		}
		updateTimer();
		fireConnectionStatus("Connection established", 0, remoteHost + ":" + remotePort, "");
		fireConnected(0, "Connected.");
	}

	/** Upgrades the connected socket to TLS in place (after STARTTLS). */
	void startSsl() throws ProtocolException {
		try {
			Socket s = handshake(socket);
			in = s.getInputStream();
			out = s.getOutputStream();
		} catch (IOException e) {
			closeSocket();
			throw new ProtocolException(336, "Cannot establish secure connection: " + ProtocolException.messageOf(e));
		}
	}

	private Socket handshake(Socket plain) throws IOException {
		SSLSocket s;
		try {
			s = (SSLSocket) sslFactory().createSocket(plain, remoteHost, remotePort, true);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		socket = s;
		s.setSoTimeout((int) timeout * 1000);
		s.startHandshake();
		fireConnectionStatus("TLS handshake complete", 0, s.getSession().getProtocol(), "");
		return s;
	}

	private SSLSocketFactory sslFactory() throws IOException, GeneralSecurityException {
		if (serverCert.length() == 0)
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		try (InputStream f = new FileInputStream(serverCert)) {
			trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(f));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	void send(byte[] data) throws ProtocolException {
		if (!isConnected())
			throw new ProtocolException(201, "Not connected.");
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			closeSocket();
			fireDisconnected(201, ProtocolException.messageOf(e));
			throw new ProtocolException(201, "Connection lost: " + ProtocolException.messageOf(e));
		}
		updateTimer();
	}

	/**
	 * Waits briefly for data and hands what arrives to processData. Throws when the timeout passes
	 * with no data, or after interrupt().
	 */
	public void doEvents() throws ProtocolException {
		if (interrupted) {
			interrupted = false;
			throw new ProtocolException(302, "Interrupted.");
		}
		if (!isConnected())
			return;
		if (timeout > 0 && System.currentTimeMillis() > deadline)
			throw new ProtocolException(301, "Timeout: no answer from the server in " + timeout + " seconds.");
		int n;
		try {
			socket.setSoTimeout(50);
			n = in.read(readBuffer);
		} catch (SocketTimeoutException e) {
			return;
		} catch (IOException e) {
			if (!isConnected())
				return;
			closeSocket();
			fireDisconnected(201, ProtocolException.messageOf(e));
			throw new ProtocolException(201, "Connection lost: " + ProtocolException.messageOf(e));
		}
		if (n < 0) {
			closeSocket();
			processData(EMPTY_BYTES, true);
			fireDisconnected(0, "Disconnected by the server.");
			return;
		}
		updateTimer();
		processData(Arrays.copyOf(readBuffer, n), false);
	}

	/** Restarts the timeout clock. */
	void updateTimer() {
		deadline = System.currentTimeMillis() + timeout * 1000;
	}

	/** Makes the running action stop with error 302. */
	public void interrupt() {
		interrupted = true;
	}

	void reset() {
		lastError = null;
		interrupted = false;
	}

	void checkError() throws ProtocolException {
		ProtocolException e = lastError;
		lastError = null;
		if (e != null)
			throw e;
	}

	void reportError(Exception e) {
		lastError = e instanceof ProtocolException ? (ProtocolException) e : new ProtocolException(e);
		fireError(lastError.getCode(), lastError.getMessage());
	}

	public void closeConnection(boolean force) throws ProtocolException {
		abort(true, force);
	}

	/** Closes the socket at once; notify raises fireDisconnected. */
	void abort(boolean notify, boolean force) throws ProtocolException {
		if (!isConnected())
			return;
		closeSocket();
		if (notify)
			fireDisconnected(0, "Disconnected.");
	}

	private void closeSocket() {
		Socket s = socket;
		socket = null;
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	public void processData(byte[] data, boolean eof) {
	}

	public void fireConnected(int code, String description) {
	}

	public void fireConnectionStatus(String event, int code, String description, String extra) {
	}

	public void fireDisconnected(int code, String description) {
	}

	public void fireError(int code, String description) {
	}

	/** NTLM and Kerberos (GSS-SPNEGO) tokens are not supported here. */
	String createAuthToken(String scheme, String user, String password, String spn, String challenge)
			throws ProtocolException {
		throw new ProtocolException(336, scheme + " authentication is not supported.");
	}
}
