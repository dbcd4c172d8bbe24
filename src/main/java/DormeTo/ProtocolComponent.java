/*
 * Holds the settings that a network component and its threads share: the owning server and
 * listener, the local host and port, TLS use and the certificate requirement. Subclasses extend
 * configure for named options, check their settings in prepare, and report failures through
 * fireError, which reaches the listener only when it implements ResultListener. doEvents lets the
 * other threads run by waiting on the shared lock.
 */
package DormeTo;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of network components: the owning server, the listener that receives error events, the
 * local address, TLS use and the lock their threads share.
 */
abstract class ProtocolComponent {
	protected final Object server;
	protected final Object listener;
	protected final Object lock = new Object();
	protected String localHost = "";
	/**
	 * Holds the form of localHost that TextUtil.hostValue gives; the atomic reference lets other
	 * threads read the latest value without taking lock.
	 */
	protected final AtomicReference<String> localHostAddress = new AtomicReference<String>("");
	protected int localPort;
	protected boolean useSsl;
	/** 1: a certificate must be set before the component starts. */
	protected int certificateMode;
	protected Object certificate;

	ProtocolComponent(Object server, Object listener) {
		this.server = server;
		this.listener = listener;
	}

	/** Answers or sets a "Name[=Value]" option; the base knows none and answers "". */
	protected String configure(ConfigOption option) {
		return "";
	}

	public void setLocalPort(int value) throws ProtocolException {
		// Stored as given, with no range check here.
		localPort = value;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalHost(String value) throws ProtocolException {
		localHost = value;
		localHostAddress.set(TextUtil.hostValue(value));
	}

	public String getLocalHost() {
		return localHost;
	}

	/** Called before the component starts; subclasses check their settings here. */
	protected void prepare() {
	}

	public int getCertificateMode() {
		return certificateMode;
	}

	public Object getCertificate() {
		return certificate;
	}

	/** Reports an error to a listener that takes ResultListener events. */
	protected void fireError(int code, String message) {
		if (listener instanceof ResultListener)
			((ResultListener) listener).onError(code, message);
	}

	/** Called with an exception a hand-over raised, after fireError; subclasses may clean up. */
	protected void handleError(Exception e) {
	}

	/** Waits briefly on lock, letting the component's other threads take it meanwhile. */
	protected void doEvents() throws ProtocolException {
		synchronized (lock) {
			NetworkUtil.waitFor(lock, 50);
		}
	}
}
