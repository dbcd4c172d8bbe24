package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SharedHelpersTest {
	@Test
	void messagesFillPlaceholdersEvenInsideQuotes() {
		ActionException e = Messages.createException("Bulk", Messages.KEYWORD_UNSUPPORTED, "JOIN");
		assertEquals("The keyword 'JOIN' is not supported.", e.getMessage());
		assertEquals("Bulk", e.getCode());
		assertEquals("Bulk export failed: x", Messages.format(Messages.BULK_EXPORT_FAILED, "x"));
	}

	@Test
	void nameValuePairParsesIndexHexAndReportsBadValues() {
		NameValuePair p = new NameValuePair("flags[2] = \"0x1F\"");
		assertEquals("flags", p.getName());
		assertEquals(2, p.getIndex());
		assertEquals(31, p.getInt());
		assertEquals(31L, p.getLong());
		ExceptionUtil e = assertThrows(ExceptionUtil.class, () -> new NameValuePair("on=maybe").getBoolean());
		assertEquals(202, e.getCode());
		assertTrue(new NameValuePair("on=YES").getBoolean());
		assertEquals(-1, new NameValuePair("a[]=1").getIndex());
	}

	@Test
	void proxyConfigBuildsBasicAuthorizationAndRefusesAutoDetect() {
		ProxyConfig p = new ProxyConfig("127.0.0.1", 3128, "ann", "pw");
		assertEquals("Basic YW5uOnB3", p.getAuthorization());
		p.setPassword(null);
		assertEquals("", p.getAuthorization());
		ConfigException e = assertThrows(ConfigException.class, () -> p.setAutoDetect(true));
		assertEquals(702, e.getCode());
		assertTrue(e.getMessage().endsWith("not available in Java."));
		ProxyConfig2 p2 = new ProxyConfig2();
		p2.setUser("ann");
		p2.setPassword("pw");
		assertEquals("Basic YW5uOnB3", p2.getAuthorization());
		assertEquals("", new ProxyConfig2("127.0.0.1", 3128).getAuthorization());
	}

	@Test
	void fieldRecordClonesAndEntriesHashByEntity() throws Exception {
		FieldRecord f = new FieldRecord();
		f.setName("n");
		assertTrue(FieldRecord.fieldsEqual(f, f.clone()));
		ResourceEntry a = new ResourceEntry(), b = new ResourceEntry();
		a.entity = b.entity = new Entity();
		assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(a, b)).size());
	}

	@Test
	void csvTokenizerKeepsQuotedDelimiters() {
		CsvTokenizer t = new CsvTokenizer();
		t.setInput("a:\"b:c\":d");
		assertEquals("a", t.nextToken());
		assertEquals("\"b:c\"", t.nextToken());
		assertEquals("d", t.nextToken());
	}
}
