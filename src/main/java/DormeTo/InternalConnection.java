/*
 * Holds one connection's settings in a map whose keys ignore case, so a later write of a name in
 * another case replaces the earlier one. initialize, also reached through open, validates numeric,
 * boolean and enumerated settings, then routes LogManager output here until close. getItem builds
 * the item scripts see once, under a lock, from the settings and the saved tokens; settings
 * changed afterwards don't reach it. log, getColumns and getPseudoColumns read the same settings
 * through value or getItem.
 */
package DormeTo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The driver's side of a connection: its settings (names match ignoring case), the URL it was
 * opened with, the licence flag and the log.
 */
public class InternalConnection implements LogManager.Target {
	/**
	 * Each of these must parse as a long when set. An empty value passes every check, since
	 * value() trims and maps unset to empty.
	 */
	private static final String[] NUMBERS = { "BulkPollingInterval", "BulkQueryTimeout", "DataRetentionDuration",
			"FirewallPort", "Pagesize", "ProxyPort", "QueryCache", "RetryCount", "RetryInterval", "Timeout", "Verbosity" };
	private static final String[] BOOLEANS = { "AutoCache", "CacheMetadata", "Offline", "ProxyAutoDetect", "Readonly" };
	/**
	 * The first entry of each row is the setting name; the rest are its allowed values, matched
	 * ignoring case.
	 */
	private static final String[][] CHOICES = { { "FirewallType", "NONE", "TUNNEL", "SOCKS4", "SOCKS5" },
			{ "UseBulkAPI", "Auto", "False", "True" },
			{ "ProxyAuthScheme", "BASIC", "DIGEST", "NONE", "NEGOTIATE", "NTLM", "PROPRIETARY" },
			{ "ProxySSLType", "AUTO", "ALWAYS", "NEVER", "TUNNEL" } };

	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final String name;
	public String connectionUrl;
	public boolean rtkCheckPending = true;
	private TokenResponse item;
	public final CacheManager cache = new CacheManager(this);

	public InternalConnection(String name) {
		this.name = name;
	}

	public void setProperty(String name, String value) {
		settings.put(name, value);
	}

	/** The setting's value, or null when it was never set. */
	public String getSetting(String name) {
		return settings.get(name);
	}

	/**
	 * The _connection item scripts run with: the settings, the tokens saved at OAuthSettingsLocation,
	 * and what ops keep there for the connection.
	 */
	public synchronized TokenResponse getItem() {
		// Built lazily and cached; synchronized so that concurrent callers get the same instance.
		if (item == null) {
			item = new TokenResponse();
			for (Map.Entry<String, String> e : settings.entrySet())
				item.set(e.getKey(), e.getValue());
			OAuthSettings.load(item);
		}
		return item;
	}

	/** Checks the values whose form is known, and makes this connection the target of LogManager. */
	public void initialize() throws DriverException {
		for (String n : NUMBERS) {
			String v = value(n);
			// Long.MIN_VALUE is passed as the default to mark a parse failure; for example,
			// Timeout "30s" fails here.
			if (v.length() > 0 && StringUtil.parseLong(v, Long.MIN_VALUE) == Long.MIN_VALUE)
				throw invalid(n, v);
		}
		for (String n : BOOLEANS) {
			String v = value(n);
			if (v.length() > 0 && !v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false"))
				throw invalid(n, v);
		}
		for (String[] choice : CHOICES) {
			String v = value(choice[0]);
			boolean ok = v.length() == 0;
			for (int i = 1; i < choice.length && !ok; i++)
				ok = choice[i].equalsIgnoreCase(v);
			if (!ok)
				throw invalid(choice[0], v);
		}
		// Rejected only when set and unreadable, such as "MB" or "10TB".
		if (value("MaxLogFileSize").length() > 0 && maxLogFileSize() < 0)
			throw invalid("MaxLogFileSize", value("MaxLogFileSize"));
		// Set last, so a connection that fails validation never becomes the log target.
		LogManager.target = this;
	}

	private String value(String name) {
		String v = settings.get(name);
		return v == null ? "" : v.trim();
	}

	private DriverException invalid(String name, String value) {
		return new DriverException("The value '" + value + "' is not valid for the connection property " + name + ".");
	}

	/** MaxLogFileSize in bytes ("10MB", "500KB", "2000"); 0 when unset, -1 when not readable. */
	private long maxLogFileSize() {
		String v = value("MaxLogFileSize").toUpperCase();
		long unit = 1;
		// Examples: "10MB" becomes "10M" and then 10 × 1048576 = 10485760; "500KB" gives 512000;
		// "5k" works too, since the value is uppercased; "2000" is taken as bytes.
		if (v.endsWith("B"))
			v = v.substring(0, v.length() - 1);
		if (v.endsWith("K")) {
			unit = 1024;
		} else if (v.endsWith("M")) {
			unit = 1024 * 1024;
		} else if (v.endsWith("G")) {
			unit = 1024 * 1024 * 1024;
		}
		if (unit > 1)
			v = v.substring(0, v.length() - 1);
		// A suffix with no number, such as "KB", is unreadable. Only an unset value gives 0, which
		// log treats as no limit.
		if (v.trim().length() == 0)
			return value("MaxLogFileSize").length() == 0 ? 0 : -1;
		long n = StringUtil.parseLong(v.trim(), -1);
		return n < 0 ? -1 : n * unit;
	}

	/**
	 * Appends the message to Logfile when level is within Verbosity. A file that reached
	 * MaxLogFileSize is first renamed with the date and time appended (and a number
	 * when that name is taken).
	 */
	public synchronized void log(String message, int level) {
		String logfile = value("Logfile");
		// Verbosity defaults to 1, so messages at level 2 or 3 are written only when it is raised.
		// Without Logfile, nothing is written.
		if (logfile.length() == 0 || level > StringUtil.parseInt(value("Verbosity"), 1))
			return;
		File file = new File(logfile);
		long max = maxLogFileSize();
		// Rolling happens before the write, so the file that reached the limit is renamed and the
		// message starts a new one. The rolled name is Logfile, ".", a yyyyMMdd-HHmmss stamp, then
		// "-1", "-2" and so on while that name exists.
		if (max > 0 && file.length() >= max) {
			String rolled = logfile + "." + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			File target = new File(rolled);
			for (int i = 1; target.exists(); i++)
				target = new File(rolled + "-" + i);
			file.renameTo(target);
		}
		Writer writer = null;
		try {
			// Appends; each line is a timestamp, a tab, the level, a tab and the message. Write
			// failures are swallowed, so logging never throws to the caller.
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + message
					+ System.getProperty("line.separator"));
		} catch (IOException e) {
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	/** Checks the settings (initialize) of a connection made outside the driver (ConnectionManager). */
	public void open() throws DriverException {
		initialize();
	}

	/** The log no longer goes to this connection. */
	public void close() {
		// Clears the target only if it is still this connection, so closing one connection doesn't
		// cut off another's log.
		if (LogManager.target == this)
			LogManager.target = null;
	}

	/**
	 * The table's columns as schema rows (BaseDatabaseMetaData.schemaRows): its script's attrs, or
	 * for a table with no script the rows of sys_tablecolumns. The ADO.NET schema with every column
	 * is the one form given, the one the callers ask for (format, true, true).
	 */
	public List<TokenResponse> getColumns(String table, SchemaOptions.Format format, boolean hidden, boolean all) throws ActionException {
		ScriptEngine engine = new ScriptEngine(RsdCatalog.forService("Eloqua"), this);
		// A table with an .rsd script describes itself; otherwise the sys_tablecolumns script runs
		// with TableName as input and this connection's item.
		if (engine.getScript(table + ".rsd") != null)
			return BaseDatabaseMetaData.schemaRows(table, engine.getInfo(table + ".rsd").columns, "ColumnName");
		TokenResponse input = new TokenResponse();
		input.set("TableName", table);
		return BaseDatabaseMetaData.schemaRows(table, engine.run("sys_tablecolumns", "GET", input, null, getItem()).rows, "ColumnName");
	}

	/** The inputs of the table's script (rows@next, ExportToken...) as schema rows; none without a script. */
	public List<TokenResponse> getPseudoColumns(String table) throws ActionException {
		ScriptEngine engine = new ScriptEngine(RsdCatalog.forService("Eloqua"), this);
		// Without a script the result is an empty list, not null.
		return BaseDatabaseMetaData.schemaRows(table,
				engine.getScript(table + ".rsd") == null ? new ArrayList<TokenResponse>() : engine.getInfo(table + ".rsd").inputs, "name");
	}
}
