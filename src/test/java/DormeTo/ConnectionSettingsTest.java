package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionSettingsTest {
	@TempDir
	File dir;

	private static Statement statement(String settings) throws SQLException {
		return ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(StandIn.url(settings)));
	}

	@Test
	void readonlyRefusesWritesAndWriteProcedures() throws Exception {
		Statement st = statement("Readonly=true");
		for (String sql : new String[] { "INSERT INTO Contact (EmailAddress) VALUES ('a@b.c')", "UPDATE Contact SET FirstName = 'x' WHERE Id = '1'",
				"DELETE FROM Contact WHERE Id = '1'", "EXEC DeleteExportData @ExportToken = 'x'" })
			assertTrue(assertThrows(SQLException.class, () -> st.execute(sql)).getMessage().contains("Readonly=true"), sql);
		assertTrue(st.executeQuery("SELECT * FROM sys_tables").next());
	}

	@Test
	void schemaFilesInLocationComeBeforeTheCatalogAndAreListed() throws Exception {
		for (String table : new String[] { "Notes", "AccountField" })
			Files.write(new File(dir, table + ".rsd").toPath(), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
					+ "<rsb:info title=\"" + table + "\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Text\"/></rsb:info>"
					+ "<rsb:set attr=\"out.Id\" value=\"7\"/><rsb:set attr=\"out.Text\" value=\"from Location\"/><rsb:push item=\"out\"/>"
					+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		Statement st = statement("Location=" + dir.getPath());
		for (String table : new String[] { "Notes", "AccountField" }) {
			ResultSet rs = st.executeQuery("SELECT Id, Text FROM " + table);
			assertTrue(rs.next());
			assertEquals(7, rs.getInt("Id"));
			assertEquals("from Location", rs.getString(2));
			rs = st.executeQuery("SELECT Type FROM sys_tables WHERE TableName = '" + table + "'");
			assertTrue(rs.next());
			assertEquals("TABLE", rs.getString(1));
			assertFalse(rs.next());
		}
		assertThrows(SQLException.class, () -> statement("").executeQuery("SELECT * FROM Notes"));
	}

	@Test
	void sslCertIsTheOneServerCertificateAccepted() throws Exception {
		File keys = new File(dir, "server.p12");
		assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore",
				keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost")
				.inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(Files.newInputStream(keys.toPath()), "secret1".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret1".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			x.close();
		});
		server.start();
		try {
			byte[] cert = store.getCertificate("s").getEncoded();
			File pem = new File(dir, "server.pem");
			Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert) + "\n-----END CERTIFICATE-----\n")
					.getBytes(StandardCharsets.US_ASCII));
			String sha1 = StringUtil.hexEncode(MessageDigest.getInstance("SHA-1").digest(cert), false).replaceAll("(..)(?!$)", "$1:");
			for (String pin : new String[] { pem.getPath(), sha1, "00" + sha1.substring(2) }) {
				HttpRequest r = new HttpRequest(((EloquaConnection) DriverManager.getConnection("jdbc:eloqua:SSLCert=" + pin)).internalConnection);
				r.setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/id");
				if (pin.startsWith("00"))
					assertThrows(ActionException.class, r::get);
				else
					assertEquals("{}", r.get());
			}
		} finally {
			server.stop(0);
		}
	}
}
