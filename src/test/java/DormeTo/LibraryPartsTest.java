package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class LibraryPartsTest {
	@Test
	void packetHeaderIsBuiltAndParsedBack() {
		byte[] payload = "0123456789".getBytes(StandardCharsets.US_ASCII);
		byte[] data = PacketHeaders.buildHeader((byte) PacketHeaders.FLAG_PAYLOAD, (short) 0x1234, 70000, 5, payload, payload.length);
		assertTrue(PacketHeaders.isValid(data));
		PacketHeader h = PacketHeaders.parseHeader(data);
		assertEquals(0x1234, h.streamId);
		assertEquals(26, h.length);
		assertEquals(70000, h.sequenceId);
		assertEquals(5, h.ack);
		PacketHeaders.readPayload(h, data);
		assertArrayEquals(payload, h.payload);

		byte[] cut = java.util.Arrays.copyOf(data, 20);
		assertEquals(1, assertThrows(PacketException.class, () -> PacketHeaders.readPayload(h, cut)).getCode());
		data[0] = 'X';
		assertNull(PacketHeaders.parseHeader(data));
	}

	@Test
	void hostLookupsPickTheAskedFamily() {
		assertEquals("127.0.0.1", NetworkUtil.resolveHostAddress("127.0.0.1", false));
		assertEquals("0:0:0:0:0:0:0:1", NetworkUtil.resolveHostAddress("::1", true));
		ProtocolException e = assertThrows(ProtocolException.class, () -> NetworkUtil.resolveAddress("127.0.0.1", true));
		assertTrue(e.getMessage().contains("IPv6"));
		assertThrows(ProtocolException.class, () -> NetworkUtil.resolveAddress("no-such-host.invalid", false));
	}

	@Test
	void attachmentKeepsFileNameAndStream() {
		InputStream in = new ByteArrayInputStream(new byte[] { 1, 2 });
		AttachmentPart part = new AttachmentPart("report.csv", in, "text/csv");
		assertEquals("report.csv", part.getFileName());
		assertSame(in, part.getStream());
		part.setFileName("other.csv");
		assertEquals("other.csv", part.getFileName());
	}

	@Test
	void oauthTokenBuilderGivesTheXoauth2String() {
		OAuthTokenBuilder b = new OAuthTokenBuilder();
		String raw = "user=ann@127.0.0.1\001auth=Bearer tok\001\001";
		assertEquals(Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)), b.buildAuthString("ann@127.0.0.1", "", "tok"));
		b.encodingMode = -1;
		assertEquals(raw, b.buildAuthString("ann@127.0.0.1", "", "Bearer tok"));
	}
}
