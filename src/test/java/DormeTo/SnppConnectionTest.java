package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.SnppStandIn;

class SnppConnectionTest {
	SnppStandIn server;
	SnppConnection snpp;
	final List<String> replies = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		server = new SnppStandIn(0, "1234", "5678").start();
		snpp = new SnppConnection(new SnppListener() {
			public void onConnectionStatus(String event, int code, String description) {
			}

			public void onReply(int direction, String text) {
				if (direction == 1)
					replies.add(text.substring(0, 3));
			}

			public void onStatusLine(int direction, String line) {
			}
		}, null);
		snpp.setRemoteHost("127.0.0.1");
		snpp.setRemotePort(server.port());
	}

	@AfterEach
	void stop() throws Exception {
		snpp.disconnect();
		server.stop();
	}

	@Test
	void pagesWithMessAndWithDataReachTheServer() throws Exception {
		snpp.configure("LoginId=ann");
		snpp.configure("SingleLineMessage=true");
		snpp.setPagerId("1234");
		snpp.setMessage("call home");
		snpp.send();

		// With SingleLineMessage off, the multi-line message goes through the data exchange, which
		// adds the single 354 reply in the expected sequence.
		snpp.configure("SingleLineMessage=false");
		snpp.setPagerId("5678");
		snpp.setMessage("line one\r\nline two");
		snpp.send();

		assertEquals(2, server.pages().size());
		SnppStandIn.Page mess = server.pages().get(0), data = server.pages().get(1);
		assertEquals("ann 1234 call home", mess.login + " " + mess.pager + " " + mess.message);
		assertEquals("ann 5678 line one\nline two", data.login + " " + data.pager + " " + data.message);
		assertEquals("[220, 250, 250, 250, 250, 250, 354, 250, 250]", replies.toString());
		assertTrue(snpp.getResponse().startsWith("250"));
	}

	@Test
	void missingPagerIdAndRefusedPagerId() throws Exception {
		snpp.setMessage("hi");
		// Without a pager ID the send fails with code 324, and the server records no page.
		NetworkException e = assertThrows(NetworkException.class, snpp::send);
		assertEquals(324, e.getCode());

		snpp.setPagerId("999");
		e = assertThrows(NetworkException.class, snpp::send);
		// Code 321 carries the server's 550 reply text in its message.
		assertEquals(321, e.getCode());
		assertEquals("SNPP protocol error. 550 Error, Invalid Pager ID.", e.getMessage());
		assertTrue(server.pages().isEmpty());
		assertTrue(snpp.isIdle());
	}
}
