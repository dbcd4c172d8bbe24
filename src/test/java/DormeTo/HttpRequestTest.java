package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import stubs.EloquaStandIn;

class HttpRequestTest {
	private static InternalConnection open(String settings) throws Exception {
		return ((EloquaConnection)DriverManager.getConnection("jdbc:eloqua:" + settings)).internalConnection;
	}

	private static String basic(String s) {
		return "Basic " + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void sendsWithAuthorizationAndReportsStatusAndTimeout() throws Exception {
		EloquaStandIn server = new EloquaStandIn(0).start();
		try {
			String base = "http://127.0.0.1:" + server.port();
			HttpRequest r = new HttpRequest(open("Timeout=1"));
			r.setUrl(base + "/API/REST/2.0/assets/contact/list");
			r.setAuthorization(basic("Acme\\ann:pw"));
			r.setContentType("application/json");
			r.setBody("{\"name\":\"Spring\"}");
			assertTrue(r.post().contains("\"name\":\"Spring\""));
			r = new HttpRequest(open("Timeout=1"));
			r.setUrl(base + "/id");
			r.setAuthorization(basic("Acme\\ann:wrong"));
			assertTrue(assertThrows(ActionException.class, r::get).getMessage().contains("401"));
			server.setDelay(2500);
			r.setAuthorization(basic("Acme\\ann:pw"));
			assertTrue(assertThrows(ActionException.class, r::get).getMessage().contains("timed out"));
		} finally {
			server.stop();
		}
	}

	@Test
	void goesThroughTheProxyServerWhenAutoDetectIsOff() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StringBuilder seen = new StringBuilder();
			Thread t = new Thread(() -> {
				try (Socket s = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null && line.length() > 0;)
						seen.append(line).append('\n');
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
				}
			});
			t.start();
			HttpRequest r = new HttpRequest(open("ProxyAutoDetect=False;ProxyServer=127.0.0.1;ProxyPort=" + proxy.getLocalPort()
					+ ";ProxyUser=px;ProxyPassword=secret"));
			r.setUrl("http://127.0.0.1:9/id");
			assertEquals("{}", r.send());
			t.join(5000);
			assertTrue(seen.toString().startsWith("GET http://127.0.0.1:9/id "));
			assertTrue(seen.toString().contains("Proxy-Authorization: " + basic("px:secret")));
		}
	}
}
