// Stand-in SNPP server (RFC 1861, levels 1 and 2) for tests and trials on this machine: it speaks
// the protocol on 127.0.0.1 and records every page it accepts. PAGE takes only the pager ids given
// at start (any id when none are given); others get "550 Error, Invalid Pager ID".
// Run: java stubs/SnppStandIn.java 4444 1234 5678   (port, then the accepted pager ids).
// Tests: new SnppStandIn(0, "1234").start(), port(), pages(), stop().
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each accepted connection runs serve() on its own daemon thread, keeping the listed pagers and
 * the message for that connection only; SEND copies them into the shared synchronized pages list
 * as one Page per pager, and SEND or RESE then clears them.
 */
public class SnppStandIn {
	/** One accepted page: who logged in, the caller id, the pager and the message. */
	public static final class Page {
		public final String login, caller, pager, message;

		Page(String login, String caller, String pager, String message) {
			this.login = login;
			this.caller = caller;
			this.pager = pager;
			this.message = message;
		}
	}

	private final List<String> pagerIds;
	private final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());
	private final ServerSocket server;

	public SnppStandIn(int port, String... pagerIds) throws IOException {
		this.pagerIds = Arrays.asList(pagerIds);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		SnppStandIn s = new SnppStandIn(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("SNPP stand-in on 127.0.0.1:" + s.port());
		s.start();
		// The accept thread is a daemon (tests stop it with the JVM); run alone, serve until killed.
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	public List<Page> pages() {
		return pages;
	}

	public SnppStandIn start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Thread session = new Thread(() -> serve(client));
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			reply(out, "220 SNPP stand-in ready");
			String login = "", caller = "", message = null;
			List<String> pagers = new ArrayList<String>();
			for (String line; (line = in.readLine()) != null;) {
				int space = line.indexOf(' ');
				String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase();
				String arg = space < 0 ? "" : line.substring(space + 1).trim();
				String word = arg.split(" ")[0];
				if (cmd.equals("PAGE") || cmd.equals("PAGER")) {
					if (word.isEmpty() || !(pagerIds.isEmpty() || pagerIds.contains(word))) {
						reply(out, "550 Error, Invalid Pager ID");
					} else {
						pagers.add(word);
						reply(out, "250 Pager ID Accepted");
					}
				} else if (cmd.equals("MESS") || cmd.equals("DATA")) {
					if (message != null) {
						reply(out, "503 ERROR, Message Already Entered");
					} else if (cmd.equals("MESS")) {
						message = arg;
						reply(out, "250 Message OK");
					} else {
						reply(out, "354 Begin Input; End with <CRLF>'.'<CRLF>");
						StringBuilder text = new StringBuilder();
						for (String l; (l = in.readLine()) != null && !l.equals(".");)
							text.append(text.length() > 0 ? "\n" : "").append(l.startsWith("..") ? l.substring(1) : l);
						message = text.toString();
						reply(out, "250 Message OK");
					}
				} else if (cmd.equals("LOGI")) {
					// Only the first word is kept, so any password after it is ignored and no
					// login is ever refused, whereas a real SNPP server may reject a bad login.
					login = word;
					reply(out, "250 Login Accepted");
				} else if (cmd.equals("CALL")) {
					caller = word;
					reply(out, "250 Caller ID Accepted");
				} else if (cmd.equals("SEND")) {
					if (pagers.isEmpty() || message == null) {
						reply(out, "503 Error, Pager ID or Message Incomplete");
						continue;
					}
					for (String p : pagers)
						pages.add(new Page(login, caller, p, message));
					pagers.clear();
					message = null;
					reply(out, "250 Message Sent Successfully");
				} else if (cmd.equals("RESE")) {
					pagers.clear();
					message = null;
					reply(out, "250 RESET OK");
				} else if (cmd.equals("HELP")) {
					reply(out, "214 PAGE MESS DATA LOGI CALL SEND RESE HELP QUIT");
					reply(out, "250 End of Help Information");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 OK, Goodbye");
					return;
				} else {
					reply(out, "500 Command Not Implemented");
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
