package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ScriptEngineTest {
	private final ScriptEngine engine = new ScriptEngine(RsdCatalog.getDefault(), null);

	@Test
	public void keywordsAndFormatters() throws Exception {
		String script = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
				+ "<rsb:info><input name='mode' default='WEB'/></rsb:info>"
				+ "<rsb:import lib=LetterFilter ns='urn:f' prefix=f/>"
				+ "<rsb:set attr=r.when value=\"[_input.d | dateadd('day', 2, 'yyyy-MM-dd', 'yyyy-MM-dd')]\"/>"
				+ "<rsb:set attr='r.b64' value='[_input.s | sha1hash()]'/>"
				+ "<rsb:set attr='r.hex' value='[_input.s | sha1hash(false)]'/>"
				+ "<rsb:set attr='r.n' value=\"[_input.t | count('an')] [_input.t | count('x')]\"/>"
				+ "<rsb:set attr='r.letters' value='[_input.u | f:letterfilter()]'/>"
				+ "<rsb:set attr='r.sql' value=\"[_input.t | upper()] [_input.t | patindex('%na%')] [_input.d | year()]\"/>"
				+ "<rsb:set attr='r.pat' value=\"[_input.t | patindex('%')] [_input.t | patindex('%b_a%')] [_input.u | patindex('%B.%')]\"/>"
				+ "<rsb:set attr='r.empty' value='[_input.none | empty(x)]'/>"
				+ "<rsb:set attr='r.path' value=\"[_input.u | absolutepath()] [_input.none | date('s')]\"/>"
				+ "<rsb:loop count=2><rsb:set attr='r.pass#' value='1'/><rsb:continue/><rsb:set attr='r.pass#' value='2'/></rsb:loop>"
				+ "<rsb:enum list='a, b,c,d' separator=','>"
				+ "  <rsb:equals attr='_value' value='c'><rsb:break/></rsb:equals>"
				+ "  <rsb:set attr='r.seen#' value='[_index]:[_value]'/>"
				+ "</rsb:enum>"
				+ "<rsb:script method='post'><rsb:set attr='r.method' value='[_input.mode]'/></rsb:script>"
				+ "<rsb:script method='GET'><rsb:set attr='r.method' value='get'/></rsb:script>"
				+ "<rsb:push item='r'/></rsb:script>";
		TokenResponse input = new TokenResponse();
		input.set("d", "2024-02-27");
		input.set("s", "abc");
		input.set("t", "banana");
		input.set("u", "a1-B c");
		TokenResponse r = engine.runScript(script, "POST", input, null, null).rows.get(0);
		assertEquals("2024-02-29", r.get("when"));
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", r.get("b64"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", r.get("hex"));
		assertEquals("2 0", r.get("n"));
		assertEquals("aBc", r.get("letters"));
		assertEquals("BANANA 3 2024", r.get("sql"));
		assertEquals("1 0 0", r.get("pat"));
		assertNull(new PatIndexFunction().evaluate(new String[] { "%a%", null }));
		assertEquals("x", r.get("empty"));
		assertTrue(r.get("path").matches(java.util.regex.Pattern.quote(new java.io.File("a1-B c").getAbsolutePath())
				+ " \\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"), r.get("path"));
		assertEquals(2, r.count("pass"));
		assertEquals(2, r.count("seen"));
		assertEquals("1:a", r.getParameter("seen", 0));
		assertEquals("2:b", r.getParameter("seen", 1));
		assertEquals("WEB", r.get("method"));

		TagException e = assertThrows(TagException.class, () -> engine.runScript(
				"<rsb:script><rsb:validate attr='_input.missing' code='E1'/></rsb:script>", "GET", input, null, null));
		assertEquals("E1", e.getCode());
		assertEquals("The missing setting is required.", e.getMessage());
		ActionException u = assertThrows(ActionException.class,
				() -> engine.runScript("<rsb:script><rsb:set attr='x' value='[_input.s | nosuch()]'/></rsb:script>", "GET",
						input, null, null));
		assertEquals("Unknown formatter nosuch.", u.getMessage());
		assertThrows(EvalException.class, () -> engine.runScript("<rsb:script><rsb:enum list='a'><rsb:set attr='x' "
				+ "value='[_input.s | nosuch()]'/></rsb:enum></rsb:script>", "GET", input, null, null));
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new org.xml.sax.InputSource(new java.io.StringReader("<i>" + EloquaConstants.connectionParamsXml + "</i>")));
	}
}
