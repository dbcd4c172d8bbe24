/*
 * Runs LdapConnection against a real slapd started once for the whole class. The server gets a
 * temporary directory, a self-signed certificate, a root DN "cn=admin,o=t" with password "secret",
 * and a free port. Each test builds a connection with connect(), whose listener is a dynamic proxy
 * recording callbacks as text in events. The tests then use add() and search(), which set the
 * connection's DN and attribute list before each operation. Results are read from getResultCode
 * and the listener's events after each call.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LdapConnection against a slapd the tests start on 127.0.0.1 (Debian's slapd, from .ci/run). */
class LdapConnectionTest {
	/**
	 * These static fields are set once in startSlapd and shared by every test and by the config
	 * file.
	 */
	static Path dir;
	static Process slapd;
	static int port;

	@BeforeAll
	static void startSlapd() throws Exception {
		dir = Files.createTempDirectory("slapd");
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", dir + "/key.pem", "-out",
				dir + "/cert.pem", "-days", "2", "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1");
		Files.createDirectory(dir.resolve("db"));
		// The suffix "o=t" and the rootdn/rootpw pair are what the tests add entries under and
		// bind as.
		String conf = "include /etc/ldap/schema/core.schema\ninclude /etc/ldap/schema/cosine.schema\n"
				+ "include /etc/ldap/schema/inetorgperson.schema\nmodulepath /usr/lib/ldap\nmoduleload back_mdb\n"
				+ "pidfile " + dir + "/slapd.pid\nTLSCertificateFile " + dir + "/cert.pem\n"
				+ "TLSCertificateKeyFile " + dir + "/key.pem\ndatabase mdb\nsuffix \"o=t\"\n"
				+ "rootdn \"cn=admin,o=t\"\nrootpw secret\ndirectory " + dir + "/db\n";
		Files.write(dir.resolve("slapd.conf"), conf.getBytes(StandardCharsets.UTF_8));
		// Binding port 0 lets the OS pick a free port. The socket is closed again so slapd can
		// listen on that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// -d 0 keeps slapd in the foreground, so this Process is slapd itself and destroy() in
		// stopSlapd stops it.
		slapd = new ProcessBuilder("/usr/sbin/slapd", "-f", dir + "/slapd.conf", "-h", "ldap://127.0.0.1:" + port + "/",
				"-d", "0").redirectErrorStream(true).redirectOutput(dir.resolve("slapd.log").toFile()).start();
		// Retries every 100 ms until a TCP connect succeeds. After about 100 tries, or once slapd
		// has exited, it fails and shows slapd's log.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue(i < 100 && slapd.isAlive(), "slapd did not start: " + new String(Files.readAllBytes(dir.resolve("slapd.log"))));
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopSlapd() throws Exception {
		if (slapd != null)
			slapd.destroy();
	}

	static void run(String... command) throws Exception {
		// Output is thrown away, and a non-zero exit code fails with the command line as the
		// message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		assertEquals(0, p.waitFor(), String.join(" ", command));
	}

	/**
	 * Filled by the listener proxy and cleared at the start of each search(), so it holds only
	 * that search's callbacks.
	 */
	final List<String> events = new ArrayList<>();
	LdapConnection ldap;

	LdapConnection connect(String password) throws Exception {
		// Methods are matched by name only. Argument 1 of onSearchEntry is recorded as the entry,
		// and the "sn" value is read from the connection during the callback, while that entry is
		// current. Any other callback is ignored, and null is returned.
		LdapListener listener = (LdapListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LdapListener.class }, (proxy, method, a) -> {
					String name = method.getName();
					if (name.equals("onSearchEntry"))
						events.add(a[1] + " sn=" + ldap.getAttribute("sn"));
					else if (name.equals("onExtended"))
						events.add(a[4] + " " + new String((byte[]) a[5], StandardCharsets.UTF_8));
					else if (name.equals("onSearchPage"))
						events.add("page");
					return null;
				});
		ldap = new LdapConnection(listener, null);
		ldap.setHost("127.0.0.1");
		ldap.setPort(port);
		ldap.setProtocolVersion(3);
		ldap.setDn("cn=admin,o=t");
		ldap.setPassword(password);
		return ldap;
	}

	/**
	 * Replaces the whole attribute list with the given name/value pairs and adds an entry under
	 * dn. It fails with the server's diagnostic message if the result code is not 0.
	 */
	void add(String dn, String... nameValues) throws Exception {
		ldap.setDn(dn);
		ldap.getAttributes().clear();
		for (int i = 0; i < nameValues.length; i += 2)
			ldap.getAttributes().add(new LdapAttribute(ldap, nameValues[i], nameValues[i + 1].getBytes(), 0));
		ldap.add();
		assertEquals(0, ldap.getResultCode(), ldap.getDiagnosticMessage());
	}

	void search(String base, String filter) throws Exception {
		events.clear();
		ldap.setDn(base);
		ldap.getAttributes().clear();
		ldap.search(filter);
		assertEquals(0, ldap.getResultCode(), ldap.getDiagnosticMessage());
	}

	@Test
	void addSearchPageModifyCompareRenameDelete() throws Exception {
		connect("secret").bind();
		assertEquals(0, ldap.getResultCode());
		add("o=t", "objectClass", "organization", "o", "t");
		add("cn=ann,o=t", "objectClass", "person", "", "inetOrgPerson", "cn", "ann", "sn", "Smith");
		add("cn=bob,o=t", "objectClass", "inetOrgPerson", "cn", "bob", "sn", "Stone", "mail", "b@t");

		// Bob is also a person but his sn does not start with "Sm", so only Ann matches.
		search("o=t", "(&(objectClass=person)(sn=Sm*))");
		assertEquals("[cn=ann,o=t sn=Smith]", events.toString());
		// Bob matches through mail=*, and Ann through the approximate cn match with a surname
		// other than Stone, giving two entries.
		search("o=t", "(|(mail=*)(&(cn~=ann)(!(sn=Stone))))");
		assertEquals(2, events.size());

		ldap.configure("IgnoreUnidentifiedPackets=true");
		ldap.setPageSize(1);
		search("o=t", "objectClass=person");
		// With a page size of 1, each entry comes in its own page, and onSearchPage fires between
		// them.
		assertEquals("[cn=ann,o=t sn=Smith, page, cn=bob,o=t sn=Stone]", events.toString());
		ldap.setPageSize(0);

		ldap.setDn("cn=ann,o=t");
		ldap.getAttributes().clear();
		// The last argument chooses the change: the later search shows sn=Smyth in place of Smith,
		// while mail is added with 0.
		ldap.getAttributes().add(new LdapAttribute(ldap, "sn", "Smyth".getBytes(), 2));
		ldap.getAttributes().add(new LdapAttribute(ldap, "mail", "a@t".getBytes(), 0));
		ldap.modify();
		assertEquals(0, ldap.getResultCode(), ldap.getDiagnosticMessage());

		ldap.getAttributes().clear();
		ldap.getAttributes().add(new LdapAttribute(ldap, "sn", "Smyth".getBytes(), 0));
		ldap.compare();
		// Result code 6 is LDAP's compareTrue: the entry's sn now equals "Smyth".
		assertEquals(6, ldap.getResultCode());

		// The rename applies to the DN still set, cn=ann,o=t.
		ldap.modifyRdn("cn=anna");
		assertEquals(0, ldap.getResultCode(), ldap.getDiagnosticMessage());
		search("o=t", "(cn=anna)");
		assertEquals("[cn=anna,o=t sn=Smyth]", events.toString());

		ldap.setDn("cn=anna,o=t");
		ldap.delete();
		assertEquals(0, ldap.getResultCode());
		ldap.compare();
		// After the delete, comparing against the same DN gives 32, LDAP's noSuchObject.
		assertEquals(32, ldap.getResultCode());
		ldap.unbind();
		assertFalse(ldap.isConnected());
	}

	@Test
	void whoAmIAndWrongPassword() throws Exception {
		// The OID is LDAP's "Who am I?" operation. No bind() comes before it, yet the answer names
		// the admin DN, so the connection is bound as the set DN.
		connect("secret").extended("1.3.6.1.4.1.4203.1.11.3", null);
		assertEquals(0, ldap.getResultCode());
		assertEquals("[ dn:cn=admin,o=t]", events.toString());
		ldap.unbind();

		connect("wrong").bind();
		// 49 is LDAP's invalidCredentials.
		assertEquals(49, ldap.getResultCode());
		assertEquals("[invalid credentials]", ldap.getDiagnosticMessage());
		ldap.configure("RequestControls=1.2.3 YWJj 1.2.4 ZGVm");
		// configure with only a name returns that setting's value instead of changing it.
		assertEquals("1.2.3 YWJj 1.2.4 ZGVm", ldap.configure("RequestControls"));
	}

	@Test
	void startTlsNeedsTheServerCertificate() throws Exception {
		connect("secret").configure("SSLStartMode=2");
		// Without the server's self-signed certificate the bind fails with a ProtocolException
		// carrying code 336.
		ProtocolException e = assertThrows(ProtocolException.class, ldap::bind);
		assertEquals(336, e.getCode());

		connect("secret").configure("SSLStartMode=2");
		// Pointing SSLServerCert at the certificate slapd uses lets the same start mode succeed.
		ldap.configure("SSLServerCert=" + dir + "/cert.pem");
		ldap.bind();
		ldap.extended("1.3.6.1.4.1.4203.1.11.3", null);
		assertEquals("[ dn:cn=admin,o=t]", events.toString());
		ldap.unbind();
	}
}
