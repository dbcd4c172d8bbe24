/*
 * Exercises connection settings against the EloquaStandIn server from StandIn.get(). It covers log
 * content and rollover, the request timeout, an HTTP proxy with Basic and Digest login, a SOCKS5
 * relay, Readonly, schema files from Location, and SSLCert pinning against a local HTTPS server.
 * Each case builds a fresh statement from its settings string. Cases that change shared state
 * reset it afterwards: the static identity URL, the server delay, or the stored accounts. The
 * proxy, relay and HTTPS servers run in-process on ephemeral loopback ports.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.EloquaStandIn;

class ConnectionSettingsTest {
	/**
	 * Each test gets a new directory for its log files, schema files and keystore, so listing it
	 * shows only files that test made.
	 */
	@TempDir
	File dir;

	private static Statement statement(String settings) throws SQLException {
		return ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(StandIn.url(settings)));
	}

	@Test
	void logfileHoldsStatementsAndRequestsAndRollsOver() throws Exception {
		EloquaStandIn s = StandIn.get();
		// Three accounts of its own: other tests of this JVM may have left accounts in the stand-in.
		s.clear("data/account");
		for (String name : new String[] { "Apex", "Birch", "Cove" })
			s.put("data/account", new java.util.HashMap<String, Object>(java.util.Collections.singletonMap("name", name)));
		File log = new File(dir, "driver.log");
		Statement st = statement("Pagesize=2;Verbosity=3;Logfile=" + log.getPath());
		// last() forces the whole result to be read. With Pagesize=2, three rows take two pages,
		// so the log holds the paged requests and the row number is 3.
		assertTrue(st.executeQuery("SELECT Name FROM Account").last());
		assertEquals(3, st.getResultSet().getRow());
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Each log line carries a tab-separated level; the request URL shows count=2, which comes
		// from Pagesize.
		assertTrue(text.contains("\t2\tGET http://127.0.0.1:" + s.port() + "/API/REST/2.0/data/accounts?count=2"), text);
		assertTrue(text.contains("\t3\tResponse 200: {"));
		// Statement text is logged only at a higher verbosity, so it is absent at level 3.
		assertFalse(text.contains("Execute: [SELECT Name FROM Account]"));
		// With the 1KB limit, the log written earlier is moved aside and new entries go into a
		// fresh driver.log.
		statement("Verbosity=5;MaxLogFileSize=1KB;Logfile=" + log.getPath()).executeQuery("SELECT Name FROM Account");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("\t5\tExecute: [SELECT Name FROM Account]"));
		String[] files = dir.list();
		Arrays.sort(files);
		assertEquals(2, files.length);
		// After sorting, driver.log comes first and the moved file is second, named with an
		// 8-digit date and a 6-digit time.
		assertTrue(files[1].matches("driver\\.log\\.\\d{8}-\\d{6}"));
		assertEquals(text, new String(Files.readAllBytes(new File(dir, files[1]).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void timeoutEndsAStalledRequest() throws Exception {
		EloquaStandIn s = StandIn.get();
		// Timeout=1 is one second, while the server is set to wait 2500 ms before answering.
		Statement st = statement("Timeout=1");
		s.setDelay(2500);
		try {
			long start = System.currentTimeMillis();
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT Name FROM Account")).getMessage().contains("timed out"));
			// The failure must arrive before the delayed answer would, which shows the timeout and
			// not the server ended the request.
			assertTrue(System.currentTimeMillis() - start < 2400);
		} finally {
			s.setDelay(0);
		}
	}

	@Test
	void requestsGoThroughTheProxyWhenAutoDetectIsOff() throws Exception {
		StandIn.get();
		AtomicInteger forwarded = new AtomicInteger();
		List<String> proxyAuth = new ArrayList<String>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", x -> {
			String auth = x.getRequestHeaders().getFirst("Proxy-Authorization");
			if (auth == null) {
				// A request without credentials gets a 407 with a Digest challenge, so every
				// forwarded request must carry Proxy-Authorization.
				x.getResponseHeaders().add("Proxy-Authenticate", "Digest realm=\"proxy\", nonce=\"n1\"");
				x.sendResponseHeaders(407, -1);
				x.close();
				return;
			}
			forwarded.incrementAndGet();
			proxyAuth.add(auth);
			// NO_PROXY keeps the forwarded request from looping back, and toURL works because a
			// proxied request carries the absolute URI.
			HttpURLConnection c = (HttpURLConnection) x.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			// The driver's Authorization header is copied on so the server still sees its login.
			c.setRequestProperty("Authorization", x.getRequestHeaders().getFirst("Authorization"));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
				for (int b; (b = in.read()) >= 0;)
					body.write(b);
			}
			// Error bodies are read from getErrorStream, so the status and body are passed back
			// unchanged even for codes of 400 and above.
			x.sendResponseHeaders(c.getResponseCode(), body.size());
			x.getResponseBody().write(body.toByteArray());
			x.close();
		});
		proxy.start();
		try {
			String server = "ProxyServer=127.0.0.1;ProxyPort=" + proxy.getAddress().getPort();
			statement(server).executeQuery("SELECT Name FROM Account");
			// Without ProxyAutoDetect=False, the ProxyServer and ProxyPort settings alone send
			// nothing through the proxy.
			assertEquals(0, forwarded.get());
			statement(server + ";ProxyAutoDetect=False;ProxyUser=px;ProxyPassword=secret").executeQuery("SELECT Name FROM Account");
			assertTrue(forwarded.get() >= 2, "forwarded " + forwarded);
			// Even though the challenge asked for Digest, the default scheme sends Basic with
			// user:password in Base64.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("px:secret".getBytes(StandardCharsets.UTF_8)), proxyAuth.get(0));
			statement(server + ";ProxyAutoDetect=False;ProxyUser=px;ProxyPassword=secret;ProxyAuthScheme=DIGEST").executeQuery("SELECT Name FROM Account");
			// ProxyAuthScheme=DIGEST makes the driver answer the Digest challenge, as the last
			// header recorded shows.
			assertTrue(proxyAuth.get(proxyAuth.size() - 1).startsWith("Digest username=\"px\""), proxyAuth.toString());
		} finally {
			proxy.stop(0);
		}
	}

	/** Copies one socket's input to the other's output, then closes both. */
	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			// try-with-resources closes both sockets when the input ends or fails; errors are
			// ignored because either side may close first.
			try (Socket a = from; Socket b = to) {
				byte[] buffer = new byte[8192];
				for (int n; (n = a.getInputStream().read(buffer)) > 0;)
					b.getOutputStream().write(buffer, 0, n);
			} catch (IOException e) {
			}
		});
		// Daemon threads keep leftover relays from holding the JVM open.
		t.setDaemon(true);
		t.start();
	}

	@Test
	void requestsGoThroughASocksFirewall() throws Exception {
		StandIn.get();
		List<Socket> relayed = java.util.Collections.synchronizedList(new ArrayList<Socket>());
		String firewall;
		try (ServerSocket socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Socket client = socks.accept();
						relayed.add(client);
						DataInputStream in = new DataInputStream(client.getInputStream());
						// The greeting is read as the version byte, then a method count and that
						// many method bytes, which are skipped.
						in.readByte();
						in.skipBytes(in.readUnsignedByte());
						// It asks for a username/password login (RFC 1929) and lets only fw:secret through.
						client.getOutputStream().write(new byte[] { 5, 2 });
						// This is the login's own version byte, followed by length-prefixed user
						// and password fields.
						in.readByte();
						byte[] user = new byte[in.readUnsignedByte()];
						in.readFully(user);
						byte[] password = new byte[in.readUnsignedByte()];
						in.readFully(password);
						boolean ok = (new String(user, StandardCharsets.UTF_8) + ":" + new String(password, StandardCharsets.UTF_8)).equals("fw:secret");
						// Status 0 grants access and 1 refuses it; after a refusal the loop moves
						// on to the next client without relaying.
						client.getOutputStream().write(new byte[] { 1, (byte) (ok ? 0 : 1) });
						if (!ok)
							continue;
						byte[] head = new byte[4];
						in.readFully(head);
						// The fourth header byte is the address type: 1 means 4 IPv4 bytes, 4
						// means 16 IPv6 bytes, and any other value is read as a length-prefixed
						// host name.
						byte[] address = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()];
						in.readFully(address);
						String host = head[3] == 3 ? new String(address, StandardCharsets.US_ASCII) : InetAddress.getByAddress(address).getHostAddress();
						// The port follows the address as a big-endian unsigned short.
						Socket target = new Socket(host, in.readUnsignedShort());
						// The success reply reports a zero bound address, then two pipes relay
						// traffic both ways.
						client.getOutputStream().write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
						pipe(client, target);
						pipe(target, client);
					}
				} catch (IOException e) {
				}
			});
			t.setDaemon(true);
			t.start();
			firewall = "FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + socks.getLocalPort() + ";FirewallUser=fw;FirewallPassword=secret";
			statement(firewall).executeQuery("SELECT Name FROM Account");
			assertFalse(relayed.isEmpty());
		}
		// Closing the accepted client sockets ends their relays, so no open connection to the old
		// relay can carry a later request.
		for (Socket s : relayed)
			s.close();
		// With no firewall listening (a port of its own, so no kept-alive relay connection is reused),
		// the requests have no way through.
		int dead;
		// The socket is closed as soon as its port is read, leaving a port with nothing listening.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			dead = s.getLocalPort();
		}
		String gone = "FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + dead;
		assertTrue(assertThrows(SQLException.class, () -> statement(gone).executeQuery("SELECT Name FROM Account")).getMessage().contains("refused"));
	}

	@Test
	void readonlyRefusesWritesAndWriteProcedures() throws Exception {
		Statement st = statement("Readonly=true");
		for (String sql : new String[] { "INSERT INTO Contact (EmailAddress) VALUES ('a@b.c')", "UPDATE Contact SET FirstName = 'x' WHERE Id = '1'",
				"DELETE FROM Contact WHERE Id = '1'", "EXEC DeleteExportData @ExportToken = 'x'" })
			assertTrue(assertThrows(SQLException.class, () -> st.execute(sql)).getMessage().contains("Readonly=true"), sql);
		// Reads still work under Readonly.
		assertTrue(st.executeQuery("SELECT * FROM sys_tables").next());
	}

	@Test
	void schemaFilesInLocationComeBeforeTheCatalogAndAreListed() throws Exception {
		// Each file declares an int key Id and a Text column and pushes one row with Id 7. Account
		// is also a built-in table, so its file must take its place.
		for (String table : new String[] { "Notes", "AccountField", "Account" })
			Files.write(new File(dir, table + ".rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
					+ "<rsb:info title=\"" + table + "\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Text\"/></rsb:info>"
					+ "<rsb:set attr=\"out.Id\" value=\"7\"/><rsb:set attr=\"out.Text\" value=\"from Location\"/><rsb:push item=\"out\"/>"
					+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		Statement st = statement("Location=" + dir.getPath());
		for (String table : new String[] { "Notes", "AccountField", "Account" }) {
			ResultSet rs = st.executeQuery("SELECT Id, Text FROM " + table);
			assertTrue(rs.next());
			assertEquals(7, rs.getInt("Id"));
			assertEquals("from Location", rs.getString(2));
			rs = st.executeQuery("SELECT Type FROM sys_tables WHERE TableName = '" + table + "'");
			assertTrue(rs.next());
			assertEquals("TABLE", rs.getString(1));
			// Each table must appear exactly once in sys_tables, typed as TABLE.
			assertFalse(rs.next());
		}
		// Without Location, Notes is unknown and the query fails.
		assertThrows(SQLException.class, () -> statement("").executeQuery("SELECT * FROM Notes"));
	}

	@Test
	void sslCertIsTheOneServerCertificateAccepted() throws Exception {
		File keys = new File(dir, "server.p12");
		// keytool from the running JDK creates an RSA key pair for CN=localhost in a PKCS12 store,
		// and a zero exit code is required.
		assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore",
				keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost")
				.inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(Files.newInputStream(keys.toPath()), "secret1".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret1".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Passing null trust managers leaves the server with only its own key and certificate.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// It answers the identity call (sys_connect's one request) with URLs that are not used.
		byte[] identity = "{\"urls\":{\"apis\":{\"rest\":{\"standard\":\"-\",\"bulk\":\"-\"}}}}".getBytes(StandardCharsets.UTF_8);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, identity.length);
			x.getResponseBody().write(identity);
			x.close();
		});
		server.start();
		String identityUrl = EloquaConstants.identityUrl;
		// sys_connect's one request now goes to the local HTTPS server, whose certificate no
		// default trust store holds.
		EloquaConstants.identityUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/id";
		try {
			byte[] cert = store.getCertificate("s").getEncoded();
			File pem = new File(dir, "server.pem");
			Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert) + "\n-----END CERTIFICATE-----\n")
					.getBytes(StandardCharsets.US_ASCII));
			// The regex puts a colon after every pair of hex digits except the last, so a
			// fingerprint reads "ab:cd:…".
			String sha1 = StringUtil.hexEncode(MessageDigest.getInstance("SHA-1").digest(cert), false).replaceAll("(..)(?!$)", "$1:");
			// Only the first byte changes, to 00, or to 11 if it already was 00. The wrong pin
			// keeps its format but matches nothing.
			String wrongPin = (sha1.startsWith("00") ? "11" : "00") + sha1.substring(2);
			for (String pin : new String[] { pem.getPath(), sha1, wrongPin }) {
				Statement st = statement("SSLCert=" + pin);
				if (pin.equals(wrongPin))
					assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_connect")).getMessage().contains("SSLCert"));
				else
					assertFalse(st.executeQuery("SELECT * FROM sys_connect").next());
			}
		} finally {
			EloquaConstants.identityUrl = identityUrl;
			server.stop(0);
		}
	}
}
