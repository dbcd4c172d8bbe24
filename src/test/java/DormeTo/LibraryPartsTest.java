/*
 * Tests smaller library pieces one by one. It covers the binary packet header, host address
 * lookups by IP family, XOAUTH2 string building, MIME Base64 decoding, and turning a WebDAV
 * multistatus reply into rows in a ResultSink, in both row and bulk form. Each test builds its
 * input inline and checks the parsed or built result field by field.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class LibraryPartsTest {
	@Test
	void packetHeaderIsBuiltAndParsedBack() {
		byte[] payload = "0123456789".getBytes(StandardCharsets.US_ASCII);
		// 3000000000 does not fit in an int, so the cast makes it negative. Reading back
		// 3000000000L shows the header stores the sequence id as an unsigned 32-bit value.
		byte[] data = PacketHeaders.buildHeader((byte) PacketHeaders.FLAG_PAYLOAD, (short) 0x1234, (int) 3000000000L, 5, payload, payload.length);
		assertTrue(PacketHeaders.isValid(data));
		PacketHeader h = PacketHeaders.parseHeader(data);
		assertEquals(0x1234, h.streamId);
		// 26 is the 16-byte header plus the 10-byte payload.
		assertEquals(26, h.length);
		assertEquals(3000000000L, h.sequenceId);
		assertEquals(5, h.ack);
		PacketHeaders.readPayload(h, data);
		assertArrayEquals(payload, h.payload);

		byte[] cut = java.util.Arrays.copyOf(data, 20);
		// Cut to 20 of the 26 bytes, the payload is incomplete, so readPayload throws
		// PacketException with code 1.
		assertEquals(1, assertThrows(PacketException.class, () -> PacketHeaders.readPayload(h, cut)).getCode());
		data[0] = 'X';
		// Changing the first byte makes parseHeader return null instead of throwing.
		assertNull(PacketHeaders.parseHeader(data));
		// A payload is only written when FLAG_PAYLOAD is set and a payload is present, so both
		// calls give just the 16-byte header.
		assertEquals(16, PacketHeaders.buildHeader((byte) 0, (short) 1, 2, 3, payload, payload.length).length);
		assertEquals(16, PacketHeaders.buildHeader((byte) PacketHeaders.FLAG_PAYLOAD, (short) 1, 2, 3, null, 0).length);
	}

	@Test
	void hostLookupsPickTheAskedFamily() {
		assertEquals("127.0.0.1", NetworkUtil.resolveHostAddress("127.0.0.1", false));
		// An IPv6 literal comes back in the full, uncompressed form.
		assertEquals("0:0:0:0:0:0:0:1", NetworkUtil.resolveHostAddress("::1", true));
		// Asking for IPv6 for an IPv4 literal fails, and the message names IPv6; an unclosed
		// bracket also fails.
		ProtocolException e = assertThrows(ProtocolException.class, () -> NetworkUtil.resolveAddress("127.0.0.1", true));
		assertTrue(e.getMessage().contains("IPv6"));
		assertThrows(ProtocolException.class, () -> NetworkUtil.resolveAddress("[::1", false));
	}

	@Test
	void oauthTokenBuilderGivesTheXoauth2String() {
		OAuthTokenBuilder b = new OAuthTokenBuilder();
		// This is the XOAUTH2 layout: user, then auth with a bearer token, each ended by a 0x01
		// byte, plus one final 0x01.
		String raw = "user=ann@127.0.0.1\001auth=Bearer tok\001\001";
		// By default "Bearer " is put before a bare token and the result is Base64-encoded.
		assertEquals(Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)), b.buildAuthString("ann@127.0.0.1", "", "tok"));
		b.encodingMode = -1;
		// With encodingMode -1 the text is returned unencoded, and a token already starting with
		// "Bearer " is not prefixed again.
		assertEquals(raw, b.buildAuthString("ann@127.0.0.1", "", "Bearer tok"));
	}

	@Test
	void base64DecoderTakesMimeLinesAndRefusesOtherText() throws Exception {
		byte[] data = HashCryptoTest.bytes(200, 1);
		// The MIME encoder breaks lines every 76 characters, so decoding the 200 bytes means
		// skipping those line breaks.
		assertArrayEquals(data, new Base64Decoder().decodeBuffer(Base64.getMimeEncoder().encodeToString(data)));
		assertThrows(java.io.IOException.class, () -> new Base64Decoder().decodeBuffer("!!not base64!!"));
	}

	@Test
	void davMultiStatusBecomesRows() {
		// One response with two propstats: the first, with status 200, holds three props, and the
		// second, with status 404, holds one prop and a responsedescription.
		String xml = "<?xml version=\"1.0\"?>\n<D:multistatus xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\">\n<D:response>\n<D:href>/docs/a.txt</D:href>\n"
				+ "<D:propstat><D:prop><D:displayname>a &amp; b</D:displayname><Z:color Z:tone='dark'>red</Z:color><D:resourcetype/></D:prop>\n"
				+ "<D:status>HTTP/1.1 200 OK</D:status></D:propstat>\n<D:propstat><D:prop><Z:gone/></D:prop>"
				+ "<D:status>HTTP/1.1 404 Not Found</D:status><D:responsedescription>no such</D:responsedescription></D:propstat>\n"
				+ "</D:response>\n</D:multistatus>";
		ResultSink sink = new ResultSink();
		new DavMultiStatusParser(sink, null).input(xml);
		// There is one row per prop across both propstats, giving four.
		assertEquals(4, sink.getCount());
		// In row form the value keeps its XML escape "&amp;"; in bulk form, checked below, it is
		// decoded to "&".
		assertEquals("displayname|DAV:|a &amp; b|OK", row(sink.getRow(0)));
		assertEquals("color|urn:z|red|OK", row(sink.getRow(1)));
		// The element's attributes are kept as name="value" in double quotes, though the source
		// used single quotes.
		assertEquals("Z:tone=\"dark\"", sink.getRow(1).get("attributes"));
		assertEquals("resourcetype|DAV:||OK", row(sink.getRow(2)));
		// The status text is the reason phrase after the code, joined to the responsedescription
		// with ": ".
		assertEquals("gone|urn:z||Not Found: no such", row(sink.getRow(3)));
		TokenResponse response = sink.tables.get("responses").get(0);
		assertEquals("/docs/a.txt", response.get("href"));
		// The response's raw XML gets the namespace declarations from multistatus copied onto its
		// own start tag, so it can be read on its own.
		assertTrue(response.get("xml").startsWith("<D:response xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\">\n<D:href>"));
		assertEquals(2, sink.getNamespaces().size());

		ResultSink bulk = new ResultSink();
		bulk.isBulk = true;
		new DavMultiStatusParser(bulk, null).input(xml);
		assertEquals(2, bulk.rows.size());
		assertEquals("/docs/a.txt", bulk.rows.get(0).get("href"));
		assertEquals("a & b", bulk.rows.get(0).get("displayname"));
		// Mismatched closing tags end the parse with XmlParseException.
		assertThrows(XmlParseException.class, () -> new DavMultiStatusParser(new ResultSink(), null).input("<a><b></a>"));
		ResultSink two = new ResultSink();
		new DavMultiStatusParser(two, null).input("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:propstat><D:prop><D:a/></D:prop><D:status>HTTP/1.1 403 Forbidden</D:status>"
				+ "<D:responsedescription>no</D:responsedescription></D:propstat><D:propstat><D:prop><D:b/></D:prop><D:status>HTTP/1.1 404</D:status></D:propstat></D:response></D:multistatus>");
		// A status line with no reason phrase, like "HTTP/1.1 404", gives an empty status.
		assertEquals("Forbidden: no|", two.getRow(0).get("status") + "|" + two.getRow(1).get("status"));
	}

	private static String row(TokenResponse r) {
		// has() is checked first because a prop with no text, like resourcetype, has no value
		// entry; such a prop prints as empty.
		return r.get("name") + "|" + r.get("namespace") + "|" + (r.has("value") ? r.get("value") : "") + "|" + r.get("status");
	}
}
