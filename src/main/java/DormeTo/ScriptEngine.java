/*
 * Loads, parses and runs the catalog's scripts, taking script text from the connection's Location
 * folder first and from the catalog second. parse builds a TagContext tree whose rsb: elements
 * carry handlers. runScript seeds a PageContext with the _input, _query and _connection items, and
 * ScriptTag.runChildren then walks the tree and rows land in a new ResultSink. Ops and formatters
 * come from static name-to-supplier tables, while formatters loaded by rsb:import are kept per
 * engine and are looked up first.
 */
package DormeTo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Runs the catalog's scripts (TABLE.RSD, PROC.RSB). Entry: run(name, method, input, query,
 * connection) gives the rows the script pushes; getInfo(name) its rsb:info metadata. Ops and
 * formatters are found by name, ignoring case.
 */
public class ScriptEngine {
	/**
	 * Keys are stored in lower case and every lookup lowercases the requested name; each supplier
	 * call builds a new instance, so no op or formatter object is shared between lookups.
	 */
	private static final Map<String, Supplier<Describable>> OPS = new HashMap<String, Supplier<Describable>>();
	private static final Map<String, Supplier<FormatterBase>> FORMATTERS = new HashMap<String, Supplier<FormatterBase>>();

	static {
		OPS.put("eloquaadolisttables", TableListRequest::new);
		OPS.put("eloquaadogetuserauthorizationurl", AuthorizationUrlOperation::new);
		OPS.put("eloquaadooperation", EloquaOperation::new);
		OPS.put("eloquaadolistcolumns", ColumnListRequest::new);
		OPS.put("eloquaadotestconnection", TestConnectionOperation::new);
		OPS.put("eloquaadogetaccesstoken", OAuthTokenAction::new);

		FORMATTERS.put("count", CountSubstringFunction::new);
		FORMATTERS.put("empty", EmptyValueFunction::new);
		FORMATTERS.put("sha1hash", Sha1Hash::new);
		FORMATTERS.put("dateadd", DateAddFunction::new);
		FORMATTERS.put("date", DateFunction::new);
		FORMATTERS.put("year", YearFunction::new);
		FORMATTERS.put("absolutepath", AbsolutePathFunction::new);
		FORMATTERS.put("extendedprocessor", ExtendedProcessor::new);
		FORMATTERS.put("letterfilter", LetterFilter::new);
		// Wrapping the SQL functions through sqlFunction lets UPPER and PATINDEX serve as
		// formatters as well as in select lists.
		FORMATTERS.put("upper", () -> sqlFunction(new UpperFunction()));
		FORMATTERS.put("patindex", () -> sqlFunction(new PatIndexFunction()));
	}

	/** An SQL function used as a formatter: its arguments are the formatter's, then the value. */
	private static FormatterBase sqlFunction(final ScalarFunction f) {
		return new FormatterBase() {
			@Override
			public String evaluate(String value, String[] params) {
				// Example: params {"a", "b"} with value "x" give args {"a", "b", "x"}; an empty
				// params array gives {"x"}.
				String[] args = Arrays.copyOf(params, params.length + 1);
				args[params.length] = value;
				return f.evaluate(args);
			}
		};
	}

	private final RsdCatalog catalog;
	private final InternalConnection connection;
	/**
	 * Filled by importLibrary and checked before FORMATTERS, so an imported name can shadow a
	 * built-in formatter for this engine only.
	 */
	private final Map<String, FormatterBase> imported = new HashMap<String, FormatterBase>();

	public ScriptEngine(RsdCatalog catalog, InternalConnection connection) {
		this.catalog = catalog;
		this.connection = connection;
	}

	public InternalConnection getConnection() {
		return connection;
	}

	public Describable createOp(String name) {
		// A null name yields null rather than an exception.
		Supplier<Describable> s = name == null ? null : OPS.get(name.toLowerCase());
		return s == null ? null : s.get();
	}

	public FormatterBase getFormatter(String name) {
		// The name must not be null, because it is lowercased for both lookups.
		FormatterBase f = imported.get(name.toLowerCase());
		if (f != null)
			return f;
		Supplier<FormatterBase> s = FORMATTERS.get(name.toLowerCase());
		return s == null ? null : s.get();
	}

	/**
	 * rsb:import: loads the formatter class lib (a class name, in this package when it has no
	 * package), found afterwards as prefix:name, or as name without a prefix.
	 */
	public void importLibrary(String lib, String ns, String prefix) throws ActionException {
		FormatterBase f;
		try {
			// Example: "MyFormatter" loads "DormeTo.MyFormatter", while "com.x.MyFormatter" is
			// used as given; load, link, instantiation and cast failures all end in the same
			// ActionException.
			f = (FormatterBase) Class.forName(lib.indexOf('.') < 0 ? "DormeTo." + lib : lib).newInstance();
		} catch (Exception | LinkageError e) {
			throw new ActionException("rsb:import", "The library " + lib + " could not be loaded.");
		}
		// The key is lowercased: prefix "Ext" with name "Trim" gives "ext:trim", and without a
		// prefix the key is just "trim".
		String name = StringUtil.nameOf(f).toLowerCase();
		imported.put(prefix == null ? name : prefix.toLowerCase() + ":" + name, f);
	}

	/** The schema files (.rsd, .rsb) in the connection's Location folder; none when it is not set. */
	private List<File> locationFiles() {
		List<File> found = new ArrayList<File>();
		// A null connection, an unset or empty setting, or a path for which listFiles returns null
		// all give an empty list.
		String dir = connection == null ? null : connection.getSetting("Location");
		File[] files = StringUtil.isNullOrEmpty(dir) ? null : new File(dir.trim()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName().toLowerCase();
			if (files[i].isFile() && (n.endsWith(".rsd") || n.endsWith(".rsb")))
				found.add(files[i]);
		}
		return found;
	}

	/** The Location folder's schema files, then the catalog's table (.RSD) and procedure (.RSB) scripts. */
	public String[] listScripts() {
		// Keyed by the upper-cased name, so a Location file hides a catalog script with the same
		// name; the values keep their original spelling, and Location files come first.
		Map<String, String> names = new java.util.LinkedHashMap<String, String>();
		for (File f : locationFiles())
			names.put(f.getName().toUpperCase(), f.getName());
		for (String n : catalog.listScriptNames())
			if (!names.containsKey(n.toUpperCase()))
				names.put(n.toUpperCase(), n);
		return names.values().toArray(new String[names.size()]);
	}

	/** A script's text by file name, or by table/procedure name (".rsd", then ".rsb"); null if none. */
	public String getScript(String name) {
		// A name without a dot is a table or procedure: "Orders" tries "Orders.rsd" and then
		// "Orders.rsb".
		if (name.indexOf('.') < 0) {
			String text = getScript(name + ".rsd");
			return text != null ? text : getScript(name + ".rsb");
		}
		// A matching Location file wins over the catalog; if it cannot be read, an error is thrown
		// instead of falling back to the catalog.
		for (File f : locationFiles())
			if (f.getName().equalsIgnoreCase(name))
				try {
					return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				} catch (IOException e) {
					throw new ActionException("Script", "The schema file " + f + " could not be read: " + e.getMessage());
				}
		return catalog.getScript(name);
	}

	/** Whether the table's or procedure's script has an rsb:script block for the method. */
	public boolean hasMethod(String name, String method) {
		String text = getScript(name);
		// The method goes into the pattern as given, and \b stops prefix matches: "GET" finds
		// method="get" but not method="GETALL". Quotes around the value are optional.
		return text != null && java.util.regex.Pattern.compile("<rsb:script[^>]*method\\s*=\\s*[\"']?" + method + "\\b",
				java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text).find();
	}

	private String scriptOf(String name) {
		String text = getScript(name);
		if (text == null)
			throw new ActionException("Script", "The table or procedure " + name + " does not exist.");
		return text;
	}

	public ScriptInfo getInfo(String name) throws ActionException {
		return ScriptInfo.read(parse(scriptOf(name)));
	}

	/**
	 * Runs a script with a method (GET, POST, MERGE, DELETE) on the items _input (given the
	 * inputs' defaults, and changed by the script), _query and _connection; gives the rows it
	 * pushes, and the tables its ops add.
	 */
	public ResultSink run(String name, String method, TokenResponse input, TokenResponse query, TokenResponse connection)
			throws ActionException {
		return runScript(scriptOf(name), method, input, query, connection);
	}

	/** Runs script text as run does. */
	public ResultSink runScript(String text, String method, TokenResponse input, TokenResponse query,
			TokenResponse connection) throws ActionException {
		TagContext root = parse(text);
		if (input == null)
			input = new TokenResponse();
		// Defaults go into the caller's input item before any tag runs, and only for parameters
		// the item lacks.
		ScriptInfo.read(root).applyDefaults(input);
		ResultSink result = new ResultSink();
		PageContext page = new PageContext(this, method, result);
		page.setItem("_input", input);
		page.setItem("_query", query == null ? new TokenResponse() : query);
		page.setItem("_connection", connection == null ? new TokenResponse() : connection);
		// The input is also the current item, so an rsb:set or rsb:push without an item name acts
		// on _input.
		page.pushItem(input);
		ScriptTag.runChildren(root, page);
		return result;
	}

	/**
	 * Parses script text leniently: attribute values may be unquoted, an end tag closes the
	 * nearest open element of its name, unclosed elements end with the text. rsb: elements get
	 * their keyword's handler, made once the element and its children are read.
	 */
	public TagContext parse(String text) throws TagException {
		// The root is never closed by an end tag, because the search for a matching open element
		// stops at index 1.
		TagContext root = new TagContext("#document", "line 1");
		List<TagContext> open = new ArrayList<TagContext>();
		open.add(root);
		int n = text.length(), i = 0;
		while (i < n) {
			int lt = text.indexOf('<', i);
			if (lt < 0)
				break;
			// A comment ends after "-->", and processing instructions and declarations end after
			// the next '>'; an unterminated one swallows the rest of the text.
			if (text.startsWith("<!--", lt) || text.startsWith("<?", lt) || text.startsWith("<!", lt)) {
				int end = text.startsWith("<!--", lt) ? text.indexOf("-->", lt) : text.indexOf('>', lt);
				i = end < 0 ? n : end + (text.startsWith("<!--", lt) ? 3 : 1);
				continue;
			}
			if (text.startsWith("</", lt)) {
				int end = text.indexOf('>', lt);
				// An end tag with no matching open element is ignored; a match finishes that
				// element and every element opened inside it, innermost first, so "<a><b></a>"
				// finishes b and then a.
				String name = text.substring(lt + 2, end < 0 ? n : end).trim();
				for (int k = open.size() - 1; k > 0; k--)
					if (open.get(k).name.equalsIgnoreCase(name)) {
						while (open.size() > k)
							finish(open.remove(open.size() - 1));
						break;
					}
				i = end < 0 ? n : end + 1;
				continue;
			}
			int p = lt + 1;
			// The element name runs until whitespace, '>', "/>" or '=', so "<rsb:set attr=x>" is
			// named rsb:set.
			while (p < n && !stop(text, p) && text.charAt(p) != '=')
				p++;
			TagContext tag = new TagContext(text.substring(lt + 1, p), "line " + lineOf(text, lt));
			boolean closed = false;
			while (p < n) {
				while (p < n && Character.isWhitespace(text.charAt(p)))
					p++;
				if (p >= n)
					break;
				if (text.charAt(p) == '>') {
					p++;
					break;
				}
				if (text.startsWith("/>", p)) {
					closed = true;
					p += 2;
					break;
				}
				int s = p;
				while (p < n && !stop(text, p) && text.charAt(p) != '=')
					p++;
				// No progress means p sits on a stray '=', since whitespace, '>' and "/>" were
				// handled above; skipping it keeps the loop from stalling.
				if (p == s) {
					p++;
					continue;
				}
				String attr = text.substring(s, p), value = "";
				while (p < n && Character.isWhitespace(text.charAt(p)))
					p++;
				if (p < n && text.charAt(p) == '=') {
					p++;
					while (p < n && Character.isWhitespace(text.charAt(p)))
						p++;
					char q = p < n ? text.charAt(p) : 0;
					// A quoted value runs to the matching quote, or to the end of the text when
					// there is none; an attribute without '=' keeps "".
					if (q == '"' || q == '\'') {
						int end = text.indexOf(q, p + 1);
						value = text.substring(p + 1, end < 0 ? n : end);
						p = end < 0 ? n : end + 1;
					} else {
						s = p;
						while (p < n && !stop(text, p))
							p++;
						value = text.substring(s, p);
					}
				}
				// Entities are decoded after the value is cut out, so an encoded quote never ends
				// the value early.
				tag.attributes.add(new Attribute(attr, decode(value)));
			}
			// The tag is attached to its parent before it is finished, so the parent's handler
			// sees it when the parent closes.
			open.get(open.size() - 1).getChildren().add(tag);
			if (closed)
				finish(tag);
			else
				open.add(tag);
			i = p;
		}
		while (open.size() > 1)
			finish(open.remove(open.size() - 1));
		return root;
	}

	private static boolean stop(String s, int p) {
		char c = s.charAt(p);
		return Character.isWhitespace(c) || c == '>' || s.startsWith("/>", p);
	}

	private static int lineOf(String s, int pos) {
		int line = 1;
		for (int i = 0; i < pos; i++)
			if (s.charAt(i) == '\n')
				line++;
		return line;
	}

	private static String decode(String v) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not decoded a second time
		// into "<".
		return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * Called when an element closes, after its children were finished; elements without the rsb:
	 * prefix keep a null handler, so runChildren skips them and their content.
	 */
	private void finish(TagContext tag) throws TagException {
		String name = tag.name.toLowerCase();
		if (!name.startsWith("rsb:"))
			return;
		// Any other rsb: name goes to ScriptTag, whose constructor throws TagException for an
		// unknown keyword and so fails the parse.
		if (name.equals("rsb:enum"))
			tag.handler = new EnumTag(tag);
		else if (name.equals("rsb:validate"))
			tag.handler = new ValidateTag(tag);
		else if (name.equals("rsb:break"))
			tag.handler = new BreakTag(tag);
		else if (name.equals("rsb:continue"))
			tag.handler = new ContinueTag(tag);
		else if (name.equals("rsb:import"))
			tag.handler = new ImportDirective(tag);
		else
			tag.handler = new ScriptTag(tag);
		// Iterating over a copy lets registerChild change the children list safely during the
		// loop.
		if (tag.handler instanceof ContainerTag)
			for (TagContext child : new ArrayList<TagContext>(tag.getChildren()))
				((ContainerTag) tag.handler).registerChild(child);
	}
}
