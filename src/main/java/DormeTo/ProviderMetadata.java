/*
 * Supplies static metadata for a data provider: a table of supported connection properties, a
 * reserved-word test and the list of filter operators. getConnectionProperties builds a fresh
 * result set on each call from a hard-coded list, sorted by category and then name. The reserved
 * words and operators are built lazily on first use and kept in static fields shared by all
 * callers.
 */
package DormeTo;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

class ProviderMetadata
{
    /**
     * Cached operator array, built on the first getOperators call and returned as the same
     * instance afterwards.
     */
    private static String[] operators;
    /**
     * Lower-case reserved words; only the keys are consulted, and every stored value is true.
     */
    private static Hashtable<String,Boolean> reservedWords;

    public static ResultSet getConnectionProperties()
    {
        // Six columns, and each property below contributes exactly six strings in this same order:
        // name, description, type, allowed values, default, category. A property with a missing or
        // extra string shifts every following row out of alignment.
        ColumnDefinition[] columnDefinitions = new ColumnDefinition[]
        {
            new ColumnDefinition("NAME", 255, Types.VARCHAR),
            new ColumnDefinition("DESCRIPTION", 2000, Types.VARCHAR),
            new ColumnDefinition("TYPE", 255, Types.VARCHAR),
            new ColumnDefinition("VALUES", 2000, Types.VARCHAR),
            new ColumnDefinition("DEFAULT", 2000, Types.VARCHAR),
            new ColumnDefinition("Category", 255, Types.VARCHAR)
        };

        // One property per line. VALUES holds a comma-separated list of allowed choices, or an
        // empty string for free text; DEFAULT is empty when there is none; an empty Category
        // leaves the property uncategorized, which also places it first after sorting.
        List<String> metadata = new ArrayList<String>();
        metadata.add("Auto Cache"); metadata.add("The AutoCache property controls automatic caching of data."); metadata.add("Boolean"); metadata.add(""); metadata.add("false"); metadata.add("Caching");
        // Numeric settings such as this interval are typed String, with the number given as
        // default text, here 200.
        metadata.add("Bulk Polling Interval"); metadata.add("The time interval between requests that check the availability of the bulk query response. The default value is 200 ms."); metadata.add("String"); metadata.add(""); metadata.add("200"); metadata.add("");
        metadata.add("Bulk Query Timeout"); metadata.add("The timeout in minutes for which the provider will wait for a bulk query response.  The default value is 25 minutes."); metadata.add("String"); metadata.add(""); metadata.add("25"); metadata.add("");
        metadata.add("Cache Connection"); metadata.add("The connection string for the cache database."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Caching");
        metadata.add("Cache Driver"); metadata.add("The database driver to be used to cache data."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Caching");
        metadata.add("Cache Location"); metadata.add("Specifies the path to the cache when caching to a file."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Caching");
        metadata.add("Cache Metadata"); metadata.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set."); metadata.add("Boolean"); metadata.add(""); metadata.add("false"); metadata.add("Caching");
        metadata.add("Callback URL"); metadata.add("The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("OAuth");
        metadata.add("Company"); metadata.add("The company of the Eloqua account. This field is used to authenticate the user."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Authentication");
        // The allowed range appears only in the description; VALUES is empty, so nothing in this
        // table limits the value.
        metadata.add("Data Retention Duration"); metadata.add("The length of time (in hours) that bulk data is stored on the server. Valid values are from 1 hour to 2 weeks. The default value is 24 hours."); metadata.add("String"); metadata.add(""); metadata.add("24"); metadata.add("");
        metadata.add("Firewall Password"); metadata.add("A password, if authentication is required to connect through a firewall."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Firewall");
        metadata.add("Firewall Port"); metadata.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Firewall");
        metadata.add("Firewall Server"); metadata.add("Specify a firewall name or IP address to authenticate requested connections, if necessary."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Firewall");
        // An enumerated setting: VALUES lists four choices and DEFAULT names one of them, NONE.
        metadata.add("Firewall Type"); metadata.add("The type of firewall to connect through."); metadata.add("String"); metadata.add("NONE,TUNNEL,SOCKS4,SOCKS5"); metadata.add("NONE"); metadata.add("Firewall");
        metadata.add("Firewall User"); metadata.add("The user name to authenticate with the firewall."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Firewall");
        metadata.add("Location"); metadata.add("A path to the directory that contains the schema files defining tables, views, and stored procedures."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Schema");
        metadata.add("Logfile"); metadata.add("A path to the log file."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Logging");
        metadata.add("Max Log File Size"); metadata.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Logging");
        metadata.add("OAuth Access Token"); metadata.add("The OAuth access token of the authenticated account."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("OAuth");
        metadata.add("OAuth Access Token Secret"); metadata.add("The OAuth access token secret of the authenticated account."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("OAuth");
        metadata.add("OAuth Client Id"); metadata.add("The client Id assigned when you register your application with an OAuth authorization server."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("OAuth");
        metadata.add("OAuth Client Secret"); metadata.add("The client secret assigned when you register your application with an OAuth authorization server."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("OAuth");
        metadata.add("OAuth Settings Location"); metadata.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH."); metadata.add("String"); metadata.add(""); metadata.add("%APPDATA%\\CData\\Eloqua Data Provider\\OAuthSettings.txt"); metadata.add("OAuth");
        metadata.add("Offline"); metadata.add("Use offline mode to get the data from the cache instead of the live source."); metadata.add("Boolean"); metadata.add(""); metadata.add("false"); metadata.add("Caching");
        metadata.add("Other"); metadata.add("The other parameters necessary to connect to a data source, such as username and password, when applicable."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("");
        metadata.add("Pagesize"); metadata.add("The maximum number of results to return per page from Eloqua."); metadata.add("String"); metadata.add(""); metadata.add("500"); metadata.add("");
        metadata.add("Password"); metadata.add("The password of the Eloqua account used to authenticate."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Authentication");
        metadata.add("Proxy Auth Scheme"); metadata.add("The proxy server authorization scheme (default: BASIC)."); metadata.add("String"); metadata.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY"); metadata.add(""); metadata.add("Proxy");
        // Boolean defaults are stored as text and their case varies: this one is "True", while
        // others are "false".
        metadata.add("Proxy Auto Detect"); metadata.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings."); metadata.add("Boolean"); metadata.add(""); metadata.add("True"); metadata.add("Proxy");
        metadata.add("Proxy Password"); metadata.add("A password, if authenticating with a proxy server."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Proxy");
        metadata.add("Proxy Port"); metadata.add("The TCP port for the proxy ProxyServer (default: 80)."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Proxy");
        metadata.add("Proxy Server"); metadata.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Proxy");
        metadata.add("Proxy SSL Type"); metadata.add("The SSL type to use when connecting to the proxy server (default: AUTO)."); metadata.add("String"); metadata.add("AUTO,ALWAYS,NEVER,TUNNEL"); metadata.add(""); metadata.add("Proxy");
        metadata.add("Proxy User"); metadata.add("A user name, if authentication is to be used for the proxy."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Proxy");
        metadata.add("Pseudo Columns"); metadata.add("Indicates whether or not to include pseudo columns as columns to the table."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("");
        metadata.add("Query Cache"); metadata.add("The time duration, in seconds, for which the in-memory cached data is reused."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Caching");
        metadata.add("Readonly"); metadata.add("You can use this property to enforce read-only access to Eloqua from the provider."); metadata.add("Boolean"); metadata.add(""); metadata.add("false"); metadata.add("");
        metadata.add("Retry Count"); metadata.add("The maximum number of times to retry a Bulk API request that fails due to an HTTP 500 status code (Internal Server Error)."); metadata.add("String"); metadata.add(""); metadata.add("5"); metadata.add("");
        metadata.add("Retry Interval"); metadata.add("The time interval between attempts to retry a Bulk API request that failed with an HTTP 500 status code (Internal Server Error)."); metadata.add("String"); metadata.add(""); metadata.add("200"); metadata.add("");
        metadata.add("RTK"); metadata.add("The runtime key used for licensing."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("");
        metadata.add("SSL Cert"); metadata.add("The certificate to be accepted from the server when connecting using SSL."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("");
        metadata.add("Tables"); metadata.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Schema");
        metadata.add("Timeout"); metadata.add("The value in seconds until the timeout error is thrown, canceling the operation."); metadata.add("String"); metadata.add(""); metadata.add("60"); metadata.add("");
        // Three choices in VALUES, with the default False matching one of them in case as well.
        metadata.add("Use Bulk API"); metadata.add("Whether or not bulk API is used for retrieving data."); metadata.add("String"); metadata.add("Auto,False,True"); metadata.add("False"); metadata.add("");
        metadata.add("User"); metadata.add("The user of the Eloqua account. This field is used to authenticate the user."); metadata.add("String"); metadata.add(""); metadata.add(""); metadata.add("Authentication");
        // The last entry is complete too, so the total string count stays a multiple of the six
        // columns.
        metadata.add("Verbosity"); metadata.add("The verbosity level that determines the amount of detail included in the log file."); metadata.add("String"); metadata.add(""); metadata.add("1"); metadata.add("Logging");

        ListResultSet results = null;
        try
        {
            results = ConnectionFactory.createResultSet(metadata.toArray(new String[metadata.size()]), columnDefinitions, null);
        }
        catch (Exception ex)
        {
            // A failure while building the result set is swallowed: results is still null here, so
            // the caller receives null instead of an exception.
            return results;
        }
        // Sorts the result set's rows list in place by category, then by name. Collections.sort is
        // stable, so rows with equal keys keep their list order. The empty string compares lower
        // than any other, so uncategorized properties come first: Bulk Polling Interval, with
        // category "", sorts ahead of Auto Cache, with category Caching.
        Collections.sort(results.rows, new Comparator<TokenResponse>()
        {
            public int compare(TokenResponse lhs, TokenResponse rhs)
            {
                int result = 0;
                // If a lookup throws, result keeps its last value: 0 when the category lookup
                // fails, so the pair counts as equal, and still 0 when only the name lookup fails,
                // since the categories had already compared equal.
                try
                {
                    result = lhs.getString("Category").compareTo(rhs.getString("Category"));
                    if (result == 0)
                        result = lhs.getString("Name").compareTo(rhs.getString("Name"));
                }
                catch (ActionException ex)
                {
                }

                return result;
            }
        });

        return results;
    }

    /**
     * Static synchronized, so the first call's table build and every lookup hold the class lock
     * and no caller sees a half-filled table. The word is lower-cased before lookup, so "OrderBy"
     * and "ORDERBY" both match "orderby"; a null word throws.
     */
    public static synchronized boolean isReservedWord(String word)
    {
        if (reservedWords == null)
        {
            reservedWords = new Hashtable<String,Boolean>();
// Keys must be entered in lower case, because lookups lower-case the word but keys are stored
// exactly as written.
reservedWords.put("transactions", true);
reservedWords.put("assignedid", true);
reservedWords.put("orderby", true);

        }

        return reservedWords.containsKey(word.toLowerCase());
    }

    /**
     * Builds the operator list once and caches it as an array; each later call returns that same
     * array, so changing an element changes it for all callers.
     */
    public static String[] getOperators()
    {
        if (operators == null)
        {
            // Word operators are stored in upper case; this method does no case folding of its
            // own.
            List<String> operatorList = new ArrayList<String>();
operatorList.add("=");
operatorList.add("!=");
operatorList.add("<"); //(x < y)
operatorList.add(">"); //(x > y)
operatorList.add(">="); //(x >= y)
operatorList.add("<="); //(x <= y)
operatorList.add("AND"); // (x=2 AND y=3)
operatorList.add("OR"); // (x=2 OR y=3)

            operators = operatorList.toArray(new String[0]);
        }
        return operators;
    }
}
