package DormeTo;

import stubs.EloquaStandIn;

/**
 * The one Eloqua stand-in all tests of a JVM share: eloqua.loginUrl is read once, when
 * EloquaConstants loads, so it is set here before any test touches the driver. Use StandIn.get().
 */
public final class StandIn {
	private static EloquaStandIn server;

	private StandIn() {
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
