package DormeTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A push XML parser: input() hands it text, onChar() takes one character at a time, and the
 * callbacks fire as each construct completes (an element when its closing '>' is taken, text
 * when the next markup starts). Subclasses override the callbacks they need.
 */
class XmlHandlerBase {
	/** The XmlAttributes of the element being started (namespace declarations left out). */
	protected Vector currentAttributes = new Vector();
	protected boolean validating;
	protected boolean namespaceAware;

	private final StringBuilder text = new StringBuilder();
	private final StringBuilder markup = new StringBuilder();
	private StringBuilder entity;
	private boolean inMarkup;
	private char quote;
	private final List<String> openElements = new ArrayList<String>();
	/** Per open element, the prefixes it declared and the URIs they hid. */
	private final List<List<String[]>> declarations = new ArrayList<List<String[]>>();
	private final Map<String, String> namespaces = new HashMap<String, String>();

	XmlHandlerBase(Object owner, Object listener) {
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	/** Parses the next part of the document. */
	public void input(String xml) throws XmlParseException {
		for (int i = 0; i < xml.length(); i++)
			onChar(xml.charAt(i));
	}

	protected void onChar(char c) throws XmlParseException {
		if (!inMarkup) {
			if (c == '<') {
				if (text.length() > 0)
					onText(text.toString());
				text.setLength(0);
				inMarkup = true;
				quote = 0;
				markup.setLength(0);
				markup.append(c);
			} else if (entity != null) {
				if (c == ';') {
					text.append(resolve(entity.toString()));
					entity = null;
				} else
					entity.append(c);
			} else if (c == '&')
				entity = new StringBuilder();
			else
				text.append(c);
			return;
		}
		markup.append(c);
		String m = markup.toString();
		boolean done;
		if (m.startsWith("<!--"))
			done = m.length() >= 7 && m.endsWith("-->");
		else if (m.startsWith("<![CDATA["))
			done = m.endsWith("]]>");
		else if ("<!--".startsWith(m) || "<![CDATA[".startsWith(m))
			done = false;
		else if (m.startsWith("<?"))
			done = m.endsWith("?>");
		else if (m.startsWith("<!"))
			done = c == '>' && count(m, '[') == count(m, ']');
		else {
			if (quote == 0 && (c == '"' || c == '\''))
				quote = c;
			else if (c == quote)
				quote = 0;
			done = c == '>' && quote == 0;
		}
		if (!done)
			return;
		inMarkup = false;
		if (m.startsWith("<![CDATA["))
			onSection("CDATA", m.substring(9, m.length() - 3));
		else if (m.startsWith("</"))
			endElement(m.substring(2, m.length() - 1).trim());
		else if (!m.startsWith("<!") && !m.startsWith("<?"))
			startElement(m);
	}

	private static int count(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	private String resolve(String name) {
		StringBuffer out = new StringBuffer();
		resolveEntity(name, out);
		return out.toString();
	}

	/** Replaces the entity references in an attribute value. */
	private String resolveAll(String value) {
		StringBuilder sb = new StringBuilder();
		int i = 0, amp, semi;
		while ((amp = value.indexOf('&', i)) >= 0 && (semi = value.indexOf(';', amp)) > amp) {
			sb.append(value, i, amp).append(resolve(value.substring(amp + 1, semi)));
			i = semi + 1;
		}
		return sb.append(value.substring(i)).toString();
	}

	private void startElement(String tag) throws XmlParseException {
		boolean selfClosing = tag.endsWith("/>");
		String body = tag.substring(1, tag.length() - (selfClosing ? 2 : 1));
		int i = 0;
		while (i < body.length() && !Character.isWhitespace(body.charAt(i)))
			i++;
		String qName = body.substring(0, i);
		currentAttributes = new Vector();
		List<String[]> declared = new ArrayList<String[]>();
		while (true) {
			int eq = body.indexOf('=', i);
			if (eq < 0)
				break;
			String name = body.substring(i, eq).trim();
			int open = eq + 1;
			while (open < body.length() && Character.isWhitespace(body.charAt(open)))
				open++;
			int close = open < body.length() ? body.indexOf(body.charAt(open), open + 1) : -1;
			if (close < 0)
				throw new XmlParseException(0, "Malformed attribute in <" + qName + ">.");
			String value = resolveAll(body.substring(open + 1, close));
			i = close + 1;
			if (namespaceAware && (name.equals("xmlns") || name.startsWith("xmlns:"))) {
				String prefix = name.length() > 5 ? name.substring(6) : "";
				declared.add(new String[] { prefix, namespaces.get(prefix) });
				namespaces.put(prefix, value);
				onNamespaceStart(prefix, value);
			} else {
				int colon = namespaceAware ? name.indexOf(':') : -1;
				currentAttributes.addElement(new XmlAttribute(colon < 0 ? "" : name.substring(0, colon), name.substring(colon + 1), value));
			}
		}
		openElements.add(qName);
		declarations.add(declared);
		onStartElement(uriOf(qName), localName(qName), qName, selfClosing);
		if (selfClosing)
			closeElement(qName, true);
	}

	private void endElement(String qName) throws XmlParseException {
		if (openElements.isEmpty() || !openElements.get(openElements.size() - 1).equals(qName))
			throw new XmlParseException(0, "Unexpected end tag </" + qName + ">.");
		closeElement(qName, false);
	}

	private void closeElement(String qName, boolean selfClosing) {
		onEndElement(uriOf(qName), localName(qName), qName, selfClosing);
		openElements.remove(openElements.size() - 1);
		for (String[] d : declarations.remove(declarations.size() - 1)) {
			if (d[1] == null)
				namespaces.remove(d[0]);
			else
				namespaces.put(d[0], d[1]);
			onNamespaceEnd(d[0]);
		}
	}

	private String uriOf(String qName) {
		if (!namespaceAware)
			return "";
		int colon = qName.indexOf(':');
		String uri = namespaces.get(colon < 0 ? "" : qName.substring(0, colon));
		return uri == null ? "" : uri;
	}

	private String localName(String qName) {
		return namespaceAware ? qName.substring(qName.indexOf(':') + 1) : qName;
	}

	public void onStartElement(String uri, String localName, String qName, boolean selfClosing) {
	}

	public void onEndElement(String uri, String localName, String qName, boolean selfClosing) {
	}

	public void onText(String text) {
	}

	/** A marked section: type "CDATA" for &lt;![CDATA[...]]&gt;. */
	public void onSection(String type, String text) {
	}

	public void onNamespaceStart(String prefix, String uri) {
	}

	public void onNamespaceEnd(String prefix) {
	}

	/** Writes the replacement text of the entity reference &amp;name; into out; unknown ones stay as written. */
	public void resolveEntity(String name, StringBuffer out) {
		out.append('&').append(name).append(';');
	}

	/** An error found while handling the document stops the parse. */
	protected void reportError(Exception e) {
		throw e instanceof XmlParseException ? (XmlParseException) e : new XmlParseException(0, ExceptionUtil.messageOf(e));
	}
}
