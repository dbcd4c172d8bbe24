/*
 * Acts as the JDBC driver entry point. It recognizes URLs under three prefixes, takes the text
 * after the prefix as a connection string, and builds an InternalConnection whose settings come
 * from the caller's Properties or fixed defaults, followed by the connection-string entries.
 * connect initializes that connection and wraps it through ConnectionFactory, while
 * getPropertyInfo applies the same default table without connecting and reports the merged
 * settings. Loading the class sets the localizer language and registers one instance with
 * DriverManager; getRTK exposes the machine key check to callers.
 */
package cdata.jdbc.eloqua;

import DormeTo.ConnectionFactory;
import DormeTo.ConnectionStringParser;
import DormeTo.DriverException;
import DormeTo.InternalConnection;
import DormeTo.LicenseChecker;
import DormeTo.Localizer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class EloquaDriver implements java.sql.Driver {
  /**
   * The three prefixes are compared against a lowercased URL, so they must stay lowercase for any
   * URL to match.
   */
  private static final String RSSBUS_PREFIX = "jdbc:rssbus:eloqua";

  private static final String CDATA_PREFIX = "jdbc:cdata:eloqua";

  private static final String ELOQUA_PREFIX = "jdbc:eloqua";

  static {
    // Static initializers run in textual order, so the language is set before the instance below
    // is created and registered.
    Localizer.setLanguage("en");
  }

  static {
    // A failed registration is swallowed, so class loading still succeeds even when DriverManager
    // did not take the driver.
    try {
      DriverManager.registerDriver(new EloquaDriver());
    } catch (Exception exception) {
    }
  }

  /**
   * Returns whatever LicenseChecker.checkMachineKey gives for this driver class, or an empty
   * string when that call returns null or throws; no exception leaves this method.
   */
  public static String getRTK() {
    String machineKey = null;
    try {
      int[] keyBuffer = new int[1];
      // The new instance only supplies its class; keyBuffer is an out array whose content is not
      // read afterwards.
      EloquaDriver eloquaDriver = new EloquaDriver();
      machineKey = LicenseChecker.checkMachineKey(14, eloquaDriver.getClass(), keyBuffer);
    } catch (Exception exception) {
    }
    return (machineKey == null) ? "" : machineKey;
  }

  public boolean acceptsURL(String url) throws SQLException {
    if (url == null)
      return false;
    url = url.toLowerCase();
    return (url != null && (url

      .startsWith(RSSBUS_PREFIX) || 
      url
      .startsWith(CDATA_PREFIX) || (url
      .startsWith(ELOQUA_PREFIX) && 
      !url
      .startsWith("jdbc:eloqua:\\") && 
      !url
      .startsWith("jdbc:eloqua://"))));
  }

  /**
   * Delegates with an empty Properties, so each setting takes its default unless the URL supplies
   * it.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  /**
   * Returns null for a URL it does not accept, as the java.sql.Driver contract expects, so
   * DriverManager can move on to other drivers. An accepted URL leads either to a fully
   * initialized connection or to a DriverException.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    // The prefix tests use the lowercased URL, but the substring is cut from the original, so the
    // connection string keeps its casing. The +1 skips the single separator after the prefix:
    // "jdbc:cdata:eloqua:User=a;Password=b" yields "User=a;Password=b". A URL equal to a prefix
    // leaves the string empty.
    String connectionString = "";
    if (url.toLowerCase().startsWith(RSSBUS_PREFIX) && url
      .length() > RSSBUS_PREFIX.length()) {
      connectionString = url.substring(RSSBUS_PREFIX.length() + 1);
    } else if (url.toLowerCase().startsWith(ELOQUA_PREFIX) && url
      .length() > ELOQUA_PREFIX.length()) {
      connectionString = url.substring(ELOQUA_PREFIX.length() + 1);
    } else if (url.toLowerCase().startsWith(CDATA_PREFIX) && url
      .length() > CDATA_PREFIX.length()) {
      connectionString = url.substring(CDATA_PREFIX.length() + 1);
    } 
    InternalConnection internalConnection = null;
    try {
      // A construction failure is rethrown as DriverException carrying only the original message.
      internalConnection = new InternalConnection("JDBC Driver");
    } catch (Exception exception) {
      throw new DriverException(exception.getMessage());
    } 
    // Copies the caller's Properties with keys stripped of spaces and lowercased, so "Bulk Query
    // Timeout" and "BULKQUERYTIMEOUT" both become "bulkquerytimeout", the form the lookups below
    // use. A key that is not a String fails the cast with ClassCastException, which is thrown
    // outside the try below and is not wrapped.
    Properties properties = new Properties();
    for (Iterator iterator = info.keySet().iterator(); iterator.hasNext(); ) {
      String key = (String)iterator.next();
      // Only the key is rewritten and the value is copied as is; when two keys normalize to the
      // same name, the one met later in iteration replaces the other.
      properties.put(key.replace(" ", "").toLowerCase(), info.get(key));
    }
    try {
      // The raw URL is stored first, and then each known setting receives the caller's value or
      // its default. Properties.getProperty also returns the default when the stored value is not
      // a String. Settings whose default is empty are still set, with an empty string.
      internalConnection.connectionUrl = url;
      internalConnection.setProperty("AutoCache", properties.getProperty("autocache", "false"));
      internalConnection.setProperty("BulkPollingInterval", properties.getProperty("bulkpollinginterval", "200"));
      internalConnection.setProperty("BulkQueryTimeout", properties.getProperty("bulkquerytimeout", "25"));
      internalConnection.setProperty("CacheConnection", properties.getProperty("cacheconnection", ""));
      internalConnection.setProperty("CacheDriver", properties.getProperty("cachedriver", ""));
      internalConnection.setProperty("CacheLocation", properties.getProperty("cachelocation", ""));
      internalConnection.setProperty("CacheMetadata", properties.getProperty("cachemetadata", "false"));
      internalConnection.setProperty("CallbackURL", properties.getProperty("callbackurl", ""));
      internalConnection.setProperty("Company", properties.getProperty("company", ""));
      internalConnection.setProperty("DataRetentionDuration", properties.getProperty("dataretentionduration", "24"));
      internalConnection.setProperty("FirewallPassword", properties.getProperty("firewallpassword", ""));
      internalConnection.setProperty("FirewallPort", properties.getProperty("firewallport", ""));
      internalConnection.setProperty("FirewallServer", properties.getProperty("firewallserver", ""));
      internalConnection.setProperty("FirewallType", properties.getProperty("firewalltype", "NONE"));
      internalConnection.setProperty("FirewallUser", properties.getProperty("firewalluser", ""));
      internalConnection.setProperty("Location", properties.getProperty("location", ""));
      internalConnection.setProperty("Logfile", properties.getProperty("logfile", ""));
      internalConnection.setProperty("MaxLogFileSize", properties.getProperty("maxlogfilesize", ""));
      internalConnection.setProperty("OAuthAccessToken", properties.getProperty("oauthaccesstoken", ""));
      internalConnection.setProperty("OAuthAccessTokenSecret", properties.getProperty("oauthaccesstokensecret", ""));
      internalConnection.setProperty("OAuthClientId", properties.getProperty("oauthclientid", ""));
      internalConnection.setProperty("OAuthClientSecret", properties.getProperty("oauthclientsecret", ""));
      internalConnection.setProperty("OAuthSettingsLocation", properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleSoft\\Eloqua Data Provider\\OAuthSettings.txt"));
      internalConnection.setProperty("Offline", properties.getProperty("offline", "false"));
      internalConnection.setProperty("Other", properties.getProperty("other", ""));
      internalConnection.setProperty("Pagesize", properties.getProperty("pagesize", "500"));
      internalConnection.setProperty("Password", properties.getProperty("password", ""));
      internalConnection.setProperty("ProxyAuthScheme", properties.getProperty("proxyauthscheme", ""));
      internalConnection.setProperty("ProxyAutoDetect", properties.getProperty("proxyautodetect", "True"));
      internalConnection.setProperty("ProxyPassword", properties.getProperty("proxypassword", ""));
      internalConnection.setProperty("ProxyPort", properties.getProperty("proxyport", ""));
      internalConnection.setProperty("ProxyServer", properties.getProperty("proxyserver", ""));
      internalConnection.setProperty("ProxySSLType", properties.getProperty("proxyssltype", ""));
      internalConnection.setProperty("ProxyUser", properties.getProperty("proxyuser", ""));
      internalConnection.setProperty("PseudoColumns", properties.getProperty("pseudocolumns", ""));
      internalConnection.setProperty("QueryCache", properties.getProperty("querycache", ""));
      internalConnection.setProperty("Readonly", properties.getProperty("readonly", "false"));
      internalConnection.setProperty("RetryCount", properties.getProperty("retrycount", "5"));
      internalConnection.setProperty("RetryInterval", properties.getProperty("retryinterval", "200"));
      internalConnection.setProperty("RTK", properties.getProperty("rtk", ""));
      internalConnection.setProperty("SSLCert", properties.getProperty("sslcert", ""));
      internalConnection.setProperty("Tables", properties.getProperty("tables", ""));
      internalConnection.setProperty("Timeout", properties.getProperty("timeout", "60"));
      internalConnection.setProperty("UseBulkAPI", properties.getProperty("usebulkapi", "False"));
      internalConnection.setProperty("User", properties.getProperty("user", ""));
      internalConnection.setProperty("Verbosity", properties.getProperty("verbosity", "1"));
      // Connection-string entries are applied after all the defaults, so for the same setting the
      // URL value is set last. Keys lose their spaces but keep their case, and values are trimmed.
      Hashtable parsed = ConnectionStringParser.parse(connectionString);
      Enumeration enumeration = parsed.keys();
      while (enumeration.hasMoreElements()) {
        String key = (String)enumeration.nextElement();
        String value = ((String)parsed.get(key)).trim();
        internalConnection.setProperty(key.replace(" ", ""), value);
      } 
      // initialize runs only after every setting is in place, and the public connection is built
      // around it afterwards. Any failure in this block, parsing included, surfaces as
      // DriverException with just the message.
      internalConnection.initialize();
      // ConnectionFactory receives the initialized internal connection, and the object it returns
      // is what the caller uses as the java.sql.Connection.
      return ConnectionFactory.createConnection(internalConnection);
    } catch (Exception exception) {
      throw new DriverException(exception.getMessage());
    } 
  }

  /**
   * Reports 0 here and in getMinorVersion, independent of the version strings that
   * EloquaDatabaseMetaData returns.
   */
  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
  }

  /**
   * Builds the setting list without connecting. Connection-string values win over entries in info,
   * which win over the fixed defaults, the same precedence as connect. Unlike connect, info is
   * read directly with the lowercase names, so an info key written "AutoCache" or "Auto Cache" is
   * not seen and the default is reported instead. A null info is treated as empty.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    if (info == null)
      info = new Properties(); 
    // Uses the same prefix cut as connect: the one character after the prefix is skipped and the
    // rest keeps its original casing.
    String connectionString = "";
    if (url.toLowerCase().startsWith(RSSBUS_PREFIX) && url
      .length() > RSSBUS_PREFIX.length()) {
      connectionString = url.substring(RSSBUS_PREFIX.length() + 1);
    } else if (url.toLowerCase().startsWith(ELOQUA_PREFIX) && url
      .length() > ELOQUA_PREFIX.length()) {
      connectionString = url.substring(ELOQUA_PREFIX.length() + 1);
    } else if (url.toLowerCase().startsWith(CDATA_PREFIX) && url
      .length() > CDATA_PREFIX.length()) {
      connectionString = url.substring(CDATA_PREFIX.length() + 1);
    } 
    // Starts empty, so an unrecognized URL still yields the defaults and info values.
    Hashtable parsed = new Hashtable();
    // The string is parsed only for a recognized prefix, and a parse failure becomes
    // DriverException with just the message.
    if (url != null && (url.toLowerCase()
      .startsWith(ELOQUA_PREFIX) || url.toLowerCase()
      .startsWith(RSSBUS_PREFIX) || url.toLowerCase()
      .startsWith(CDATA_PREFIX)))
      try {
        parsed = ConnectionStringParser.parse(connectionString);
      } catch (Exception exception) {
        throw new DriverException(exception.getMessage());
      }  
    // Keys lose their spaces and are lowercased, the form the default blocks below look up.
    Hashtable settings = new Hashtable();
    Enumeration<String> enumeration = parsed.keys();
    while (enumeration.hasMoreElements()) {
      String key = enumeration.nextElement();
      String value = ((String)parsed.get(key)).trim();
      settings.put(key.replace(" ", "").toLowerCase(), value);
    } 
    // Each block below adds a setting only when the connection string did not already supply it.
    // Example: with URL "jdbc:eloqua:Timeout=90" and info timeout=30, "timeout" stays "90"; with
    // no Timeout in the URL it becomes "30", and with neither it is "60". Connection-string keys
    // outside this table are kept and reported as well.
    String propertyName = "";
    String propertyValue = "";
    propertyName = "AutoCache";
    propertyValue = info.getProperty("autocache", "false");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "BulkPollingInterval";
    propertyValue = info.getProperty("bulkpollinginterval", "200");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "BulkQueryTimeout";
    propertyValue = info.getProperty("bulkquerytimeout", "25");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "CacheConnection";
    propertyValue = info.getProperty("cacheconnection", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "CacheDriver";
    propertyValue = info.getProperty("cachedriver", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "CacheLocation";
    propertyValue = info.getProperty("cachelocation", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "CacheMetadata";
    propertyValue = info.getProperty("cachemetadata", "false");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "CallbackURL";
    propertyValue = info.getProperty("callbackurl", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Company";
    propertyValue = info.getProperty("company", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "DataRetentionDuration";
    propertyValue = info.getProperty("dataretentionduration", "24");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "FirewallPassword";
    propertyValue = info.getProperty("firewallpassword", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "FirewallPort";
    propertyValue = info.getProperty("firewallport", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "FirewallServer";
    propertyValue = info.getProperty("firewallserver", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "FirewallType";
    propertyValue = info.getProperty("firewalltype", "NONE");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "FirewallUser";
    propertyValue = info.getProperty("firewalluser", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Location";
    propertyValue = info.getProperty("location", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Logfile";
    propertyValue = info.getProperty("logfile", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "MaxLogFileSize";
    propertyValue = info.getProperty("maxlogfilesize", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "OAuthAccessToken";
    propertyValue = info.getProperty("oauthaccesstoken", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "OAuthAccessTokenSecret";
    propertyValue = info.getProperty("oauthaccesstokensecret", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "OAuthClientId";
    propertyValue = info.getProperty("oauthclientid", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "OAuthClientSecret";
    propertyValue = info.getProperty("oauthclientsecret", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "OAuthSettingsLocation";
    propertyValue = info.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleSoft\\Eloqua Data Provider\\OAuthSettings.txt");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Offline";
    propertyValue = info.getProperty("offline", "false");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Other";
    propertyValue = info.getProperty("other", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Pagesize";
    propertyValue = info.getProperty("pagesize", "500");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Password";
    propertyValue = info.getProperty("password", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyAuthScheme";
    propertyValue = info.getProperty("proxyauthscheme", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyAutoDetect";
    propertyValue = info.getProperty("proxyautodetect", "True");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyPassword";
    propertyValue = info.getProperty("proxypassword", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyPort";
    propertyValue = info.getProperty("proxyport", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyServer";
    propertyValue = info.getProperty("proxyserver", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxySSLType";
    propertyValue = info.getProperty("proxyssltype", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "ProxyUser";
    propertyValue = info.getProperty("proxyuser", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "PseudoColumns";
    propertyValue = info.getProperty("pseudocolumns", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "QueryCache";
    propertyValue = info.getProperty("querycache", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Readonly";
    propertyValue = info.getProperty("readonly", "false");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "RetryCount";
    propertyValue = info.getProperty("retrycount", "5");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "RetryInterval";
    propertyValue = info.getProperty("retryinterval", "200");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "RTK";
    propertyValue = info.getProperty("rtk", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "SSLCert";
    propertyValue = info.getProperty("sslcert", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Tables";
    propertyValue = info.getProperty("tables", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Timeout";
    propertyValue = info.getProperty("timeout", "60");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "UseBulkAPI";
    propertyValue = info.getProperty("usebulkapi", "False");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "User";
    propertyValue = info.getProperty("user", "");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    propertyName = "Verbosity";
    propertyValue = info.getProperty("verbosity", "1");
    if (!settings.containsKey(propertyName.toLowerCase()))
      settings.put(propertyName.toLowerCase(), propertyValue); 
    // The names are collected and sorted, so the returned array is in alphabetical order by
    // lowercase name whatever order the Hashtable iterates in.
    ArrayList<String> names = new ArrayList();
    Enumeration settingKeys = settings.keys();
    while (settingKeys.hasMoreElements()) {
      String key = (String)settingKeys.nextElement();
      names.add(key.toLowerCase());
    } 
    Collections.sort(names);
    ArrayList<DriverPropertyInfo> infos = new ArrayList();
    for (int i = 0; i < names.size(); i++) {
      String name = names.get(i);
      // The value is fetched before the name changes, because settings is keyed without the
      // trailing space. "user" and "password" are reported as "user " and "password ", with one
      // space appended.
      String value = (String)settings.get(name);
      if (name.equalsIgnoreCase("user")) {
        name = name + " ";
      } else if (name.equalsIgnoreCase("password")) {
        name = name + " ";
      } 
      infos.add(createPropertyInfo(name, value));
    } 
    return infos.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Wraps one name and value with a null description; required and choices keep
   * DriverPropertyInfo's defaults of false and null.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value) {
    DriverPropertyInfo driverPropertyInfo = new DriverPropertyInfo(name, null);
    driverPropertyInfo.value = value;
    return driverPropertyInfo;
  }

  /**
   * Always throws, so no java.util.logging parent logger can be obtained from this driver.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
  }

  /**
   * Reports that the driver does not claim JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }
}
