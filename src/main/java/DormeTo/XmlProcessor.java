/*
 * Turns XML text into a series of onNode callbacks while keeping a stack of attribute maps for the
 * open elements. parse pushes a map for each start tag and pops it after the matching end
 * callback. During any callback the last map therefore belongs to the element being reported, and
 * earlier maps belong to its ancestors. The namespace and ancestor queries read that same stack,
 * so they answer for the current element only when called from inside onNode during parse.
 */
package DormeTo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an XML text node by node and hands each to onNode with its raw markup: state 1 a start
 * tag, 2 an end tag (an empty one follows a self-closing tag), 3 text, 4 a comment, CDATA
 * section, processing instruction or declaration. The attributes of the open elements are kept,
 * so a handler can ask for the namespaces and attributes in scope.
 */
abstract class XmlProcessor {
    protected Object input;
    protected Object context;
    /** Attributes of each open element, outermost first, namespace declarations included. */
    final ArrayList<Map<String, String>> scopes = new ArrayList<Map<String, String>>();
    private final NamespaceResolver namespaces = new NamespaceResolver(scopes);
    private final LogManager.Logger log = LogManager.getLogger("XmlProcessor");

    /** input: the XML as a String or as UTF-8 bytes. */
    XmlProcessor(Object input, Object context) {
        this.input = input;
        this.context = context;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    protected abstract void onNode(int state, String raw, String prefix, String qname, String content);

    public void parse() {
        // Byte input is decoded as UTF-8; anything else goes through String.valueOf, so a null
        // input is parsed as the text null.
        String s = input instanceof byte[] ? new String((byte[]) input, StandardCharsets.UTF_8) : String.valueOf(input);
        // Clearing first lets parse run again after setInput without maps left over from an
        // earlier, unbalanced document.
        scopes.clear();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) != '<') {
                // Text runs to the next '<' or to the end of input, so whitespace between tags is
                // reported as text too.
                int end = s.indexOf('<', i);
                end = end < 0 ? s.length() : end;
                String text = s.substring(i, end);
                onNode(3, text, "", "", text);
                i = end;
                continue;
            }
            int end = markupEnd(s, i);
            String raw = s.substring(i, end);
            i = end;
            // For </a:b > the name becomes a:b after trimming. The map is popped only after
            // onNode, so the handler still sees the closing element's attributes in scope.
            if (raw.startsWith("</")) {
                String qname = raw.substring(2, raw.length() - 1).trim();
                onNode(2, raw, prefixOf(qname), qname, "");
                scopes.remove(scopes.size() - 1);
            } else if (raw.startsWith("<!") || raw.startsWith("<?")) {
                // Comments, CDATA, processing instructions and declarations are passed whole and
                // never touch the scope stack.
                onNode(4, raw, "", "", raw);
            } else {
                Map<String, String> attributes = new LinkedHashMap<String, String>();
                String qname = readTag(raw, attributes);
                scopes.add(attributes);
                onNode(1, raw, prefixOf(qname), qname, "");
                // A self-closing tag gets a second, end callback with empty raw text, which keeps
                // every push paired with a pop.
                if (raw.endsWith("/>")) {
                    onNode(2, "", prefixOf(qname), qname, "");
                    scopes.remove(scopes.size() - 1);
                }
            }
        }
    }

    /**
     * Comments, CDATA and processing instructions end at their own closing sequence, so a '>'
     * inside them does not end the markup. Other tags end at the first '>' outside quotes.
     */
    private static int markupEnd(String s, int i) {
        String close = s.startsWith("<!--", i) ? "-->" : s.startsWith("<![CDATA[", i) ? "]]>" : s.startsWith("<?", i) ? "?>" : null;
        if (close != null) {
            int end = s.indexOf(close, i);
            if (end < 0)
                throw new XmlParseException(0, "Unterminated markup at offset " + i);
            return end + close.length();
        }
        // quote holds the open quote character, or 0 outside one. For <a t="x>y"> the inner '>' is
        // skipped, and the returned end is just past the final '>'.
        char quote = 0;
        for (int k = i + 1; k < s.length(); k++) {
            char c = s.charAt(k);
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            } else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '>')
                return k + 1;
        }
        throw new XmlParseException(0, "Unterminated tag at offset " + i);
    }

    /** The element name of a start tag; its attribute values go to attributes as written. */
    private static String readTag(String raw, Map<String, String> attributes) {
        // The name runs from index 1 to the first whitespace, '/' or '>'. For <p:a x="1" y = '2'/>
        // the name is p:a and the map gets x=1 and y=2; names are trimmed and values kept as
        // written.
        int k = 1;
        while (k < raw.length() && !Character.isWhitespace(raw.charAt(k)) && raw.charAt(k) != '/' && raw.charAt(k) != '>')
            k++;
        String qname = raw.substring(1, k);
        while (true) {
            int eq = raw.indexOf('=', k);
            if (eq < 0)
                return qname;
            String name = raw.substring(k, eq).trim();
            int q = eq + 1;
            while (Character.isWhitespace(raw.charAt(q)))
                q++;
            // The value ends at the next occurrence of the quote character that opened it, and
            // scanning resumes just after it.
            int close = raw.indexOf(raw.charAt(q), q + 1);
            attributes.put(name, raw.substring(q + 1, close));
            k = close + 1;
        }
    }

    private static String prefixOf(String qname) {
        int c = qname.indexOf(':');
        return c < 0 ? "" : qname.substring(0, c);
    }

    public NamespaceResolver getNamespaces() {
        return namespaces;
    }

    /** Whether the element named qname has this local name in this namespace. */
    public boolean isElement(String qname, String localName, String nsUri) {
        String prefix = prefixOf(qname);
        // With no prefix the default declaration xmlns is looked up; a prefix p looks up xmlns:p.
        String uri = namespaces.resolve(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix);
        // Without a colon, indexOf gives -1, so the whole name is the local name; for ds:Signature
        // it is Signature.
        return qname.substring(qname.indexOf(':') + 1).equals(localName) && nsUri.equals(uri);
    }

    /** Names of the xml: attributes (xml:lang, xml:space, ...) the current element inherits. */
    public void collectAncestorAttributes(StringList names) {
        // The last map is the current element, so only ancestors are scanned, outermost first, and
        // a name already in the list is not added twice.
        for (int i = 0; i < scopes.size() - 1; i++)
            for (String name : scopes.get(i).keySet())
                if (name.startsWith("xml:") && !names.contains(name))
                    names.add(name);
    }

    /** The value of the nearest ancestor's attribute, or "" when none has it. */
    public String getAncestorAttribute(String name, boolean includeSelf) {
        // Scanning backwards from the current element, or from its parent without includeSelf,
        // finds the nearest value first. With no open elements the loop does not run and "" is
        // returned.
        for (int i = scopes.size() - (includeSelf ? 1 : 2); i >= 0; i--) {
            String value = scopes.get(i).get(name);
            if (value != null)
                return value;
        }
        return "";
    }

    public boolean sameText(String a, String b) {
        return a.equals(b);
    }

    public String formatNumber(String pattern, int n) {
        // Only the literal {0} is replaced, at every occurrence.
        return pattern.replace("{0}", String.valueOf(n));
    }

    public String formatText(String pattern, String s) {
        return pattern.replace("{0}", s);
    }

    /** Progress has no listener here. */
    public void reportProgress(long value, int kind) {
    }

    public void logInfo(String message) {
        // Info, debug and verbose go to the logger as levels 2, 3 and 4.
        log.log(2, message);
    }

    public void logDebug(String message) {
        log.log(3, message);
    }

    public void logVerbose(String message) {
        log.log(4, message);
    }
}
