package DormeTo;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import stubs.EloquaStandIn;

/**
 * The one Eloqua stand-in all tests of a JVM share: eloqua.loginUrl is read once, when
 * EloquaConstants loads, so it is set here first. Registered as an auto-detected JUnit extension
 * (src/test/resources), it starts before any test class runs. Use StandIn.get() and StandIn.url().
 */
public final class StandIn implements BeforeAllCallback {
	private static EloquaStandIn server;

	public void beforeAll(ExtensionContext context) {
		get();
	}

	public static synchronized EloquaStandIn get() {
		if (server == null) {
			try {
				server = new EloquaStandIn(0).start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("eloqua.loginUrl", "http://127.0.0.1:" + server.port());
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
			if (!EloquaConstants.loginUrl.equals(System.getProperty("eloqua.loginUrl")))
				throw new IllegalStateException("EloquaConstants loaded before StandIn.get(): call it first");
		}
		return server;
	}

	/** The connection URL with the stand-in's Basic credentials, then any further settings. */
	public static String url(String more) {
		get();
		return "jdbc:eloqua:Company=Acme;User=ann;Password=pw;" + more;
	}
}
