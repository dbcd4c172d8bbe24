package DormeTo;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * SocketClient under the names the SNPP client calls, with line mode: received bytes are split
 * into lines (CRLF or LF), and sendText waits for the next reply line. Events: fireConnected goes
 * to onConnectResult, fireDisconnected to onDisconnectResult, fireConnectionStatus to
 * onConnectionStatus; each line sent or received goes to onStatusLine (0 sent, 1 received).
 */
public class TcpClient extends SocketClient {
	String defaultConfig = "";
	String lastReply = "";
	final Object syncLock = lock;
	private boolean lineMode;
	private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
	private final LinkedList<String> lines = new LinkedList<String>();

	public TcpClient(Object listener, Object param) {
		super(listener, param);
	}

	public void setLineMode(boolean lineMode) {
		this.lineMode = lineMode;
	}

	@Override
	protected String configure(ConfigSetting setting) throws ProtocolException {
		return processConfig(setting);
	}

	protected String processConfig(ConfigSetting setting) throws ProtocolException {
		return super.configure(setting);
	}

	void beginOperation() {
		reset();
	}

	void endOperation() {
		updateTimer();
	}

	void handleLastError() throws ProtocolException {
		checkError();
	}

	public String getLastReply() {
		return lastReply;
	}

	@Override
	void openConnection() throws ProtocolException {
		lines.clear();
		partial.reset();
		super.openConnection();
	}

	void setConnected(boolean connected) throws ProtocolException {
		if (connected)
			openConnection();
		else
			closeConnection(false);
	}

	public void disconnect() throws ProtocolException {
		closeConnection(false);
	}

	/** Stops the running action and drops the connection. */
	public void abort() throws ProtocolException {
		interrupt();
		abort(true, true);
	}

	void closeConnection(boolean notify, boolean force) throws ProtocolException {
		abort(notify, force);
	}

	public void sendLine(String line) throws ProtocolException {
		write(line, "\r\n");
	}

	/** Sends text and eol (nothing when text is null), then waits for one reply line. */
	void sendText(String text, String eol) throws ProtocolException {
		if (text != null)
			write(text, eol);
		readReply();
	}

	private void write(String text, String eol) throws ProtocolException {
		onStatusLine(0, text);
		send(encoding.encode(text + eol));
	}

	/** Puts the next received line in lastReply. */
	void readReply() throws ProtocolException {
		while (lines.isEmpty()) {
			if (!isConnected())
				throw new NetworkException(322, "Error communicating with server.");
			doEvents();
		}
		lastReply = lines.removeFirst();
	}

	@Override
	public void processData(byte[] data, boolean eof) {
		for (byte b : data) {
			if (lineMode && b == '\n')
				addLine();
			else
				partial.write(b);
		}
		if ((!lineMode || eof) && partial.size() > 0)
			addLine();
	}

	private void addLine() {
		String line = encoding.decode(partial.toByteArray());
		partial.reset();
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		onStatusLine(1, line);
		lines.add(line);
	}

	@Override
	public void fireConnected(int code, String description) {
		onConnectResult(code, description);
	}

	@Override
	public void fireDisconnected(int code, String description) {
		onDisconnectResult(code, description);
	}

	@Override
	public void fireConnectionStatus(String event, int code, String description, String extra) {
		onConnectionStatus(event, code, description, extra);
	}

	public void onConnectionStatus(String event, int code, String description, String extra) {
	}

	public void onConnectResult(int code, String description) {
	}

	public void onDisconnectResult(int code, String description) {
	}

	/** direction: 0 sent, 1 received, 2 information. */
	public void onReply(int direction, String text) {
	}

	public void onStatusLine(int direction, String line) {
	}
}
