/*
 * A message catalog in which each constant is both the lookup key and the fallback English text. A
 * single table maps keys to the text used for Localizer.DEFAULT_LANGUAGE. The static format and
 * createException helpers hand the shared INSTANCE to Localizer. For any other language, or for a
 * key not in the table, translate returns the key itself, so a non-null key always yields a
 * non-null string.
 */
package DormeTo;

import java.util.Hashtable;

public class Messages implements MessageTranslator
{
    /**
     * This is the shared instance used by format and createException. It is a public non-final
     * field, so assigning it changes what both helpers pass on.
     */
    public static Messages INSTANCE = new Messages();

    /**
     * Each key doubles as its default text, and {0} marks a slot for an argument.
     */
    public static final String ENTRY_ADD_FAILED = "The entry could not be added: {0}";
    public static final String RESPONSE_EMPTY = "Response is empty";
    public static final String CONTACT_ID_REQUIRED = "The ContactId must be specified when getting Activities.";
    public static final String ELEMENT_NAME_REQUIRED = "You must specify an element name.";
    public static final String UNKNOWN_HTTP_METHOD = "Unknown HTTP method {0}.";
    public static final String RESPONSE_PARSE_FAILED = "The response could not be parsed. {0}";
    public static final String SPECIFIC_ELEMENT_REQUIRED = "You must specify a specific element name.";
    public static final String DELETE_COUNT_INVALID = "To delete, you must specify a positive number for the row count.";
    public static final String COLUMNS_RETRIEVE_FAILED = "The columns could not be retrieved: {0}";
    public static final String LOGIN_FAILED = "Login failed. Check that the values for the connection properties are correct.";
    public static final String BASE_URL_EMPTY = "The base URL is null or empty.";
    public static final String BASE_URL_RETRIEVE_FAILED = "The base URL could not be retrieved: {0}";
    public static final String ENTRY_RETRIEVE_FAILED = "The entry could not be retrieved: {0}";
    public static final String UPDATE_COUNT_INVALID = "To update, you must specify a positive number for the row count.";
    public static final String ENTRY_UPDATE_FAILED = "The entry could not be updated: {0}";
    public static final String OR_OPERATOR_UNSUPPORTED = "The Or operator is not supported for Eloqua.";
    public static final String OPERATOR_FILTER_UNSUPPORTED = "The operator {0} is not supported for filtering.";
    public static final String SCHEMA_LOAD_FAILED = "The schema for the table {0} could not be loaded.";
    public static final String OPERATION_NOT_SPECIFIED = "No operation was specified for executeOperation.";
    public static final String OPERATION_UNSUPPORTED = "The following operation is not supported: {0}";
    public static final String CONNECTION_FAILED = "A connection could not be established: {0}";
    public static final String BULK_ENTITY_UNSUPPORTED = "The entity {0} is not supported when using Bulk API.";
    public static final String BULK_COLUMN_UNSUPPORTED = "The column {0} is not supported when using Bulk API.";
    public static final String BULK_EXPORT_FAILED = "Bulk export failed: {0}";
    public static final String KEYWORD_UNSUPPORTED = "The keyword '{0}' is not supported.";
    public static final String BULK_OPERATION_UNSUPPORTED = "The operation '{0}' is not supported in Bulk API.";
    public static final String CUSTOM_OBJECTS_RETRIEVE_FAILED = "Custom object tables could not be retrieved.";
    public static final String CUSTOM_OBJECTS_READ_ONLY = "The current version only supports read-only access to custom objects.";
    public static final String BULK_COLUMN_LIMIT = "The selected column count must be less than 100 in Bulk API.";
    public static final String QUERY_PARSE_FAILED = "Failed to parse query: '{0}'";
    public static final String OAUTH2_FAILED = "OAuth2 failed: '{0}'";
    public static final String EXTERNAL_ACTIVITY_ID_REQUIRED = "The Id must be specified when getting ExternalActivities.";

    /**
     * Filled once in the constructor and only read afterwards in this class. Hashtable rejects a
     * null key, so calling translate with a null key throws NullPointerException.
     */
    private Hashtable<String, String> translations = null;

    /**
     * Protected, so code outside this package and its subclasses reaches the catalog through
     * INSTANCE.
     */
    protected Messages()
    {
        translations = new Hashtable<String, String>();
        translations.put(ENTRY_ADD_FAILED, "The entry could not be added: {0}");
        translations.put(RESPONSE_EMPTY, "Response is empty");
        translations.put(CONTACT_ID_REQUIRED, "The ContactId must be specified when getting Activities.");
        translations.put(ELEMENT_NAME_REQUIRED, "You must specify an element name.");
        // The stored text can differ from its key: this one wraps the method in quotes, which the
        // key does not.
        translations.put(UNKNOWN_HTTP_METHOD, "Unknown HTTP method '{0}'.");
        translations.put(RESPONSE_PARSE_FAILED, "The response could not be parsed. {0}");
        translations.put(SPECIFIC_ELEMENT_REQUIRED, "You must specify a specific element name.");
        translations.put(DELETE_COUNT_INVALID, "To delete, you must specify a positive number for the row count.");
        // This second put for ELEMENT_NAME_REQUIRED replaces the one above, so the table returns
        // the text without the final period.
        translations.put(ELEMENT_NAME_REQUIRED, "You must specify an element name");
        translations.put(COLUMNS_RETRIEVE_FAILED, "The columns could not be retrieved: {0}");
        translations.put(LOGIN_FAILED, "Login failed. Check that the values for the connection properties are correct.");
        translations.put(BASE_URL_EMPTY, "The base URL is null or empty.");
        translations.put(BASE_URL_RETRIEVE_FAILED, "The base URL could not be retrieved: {0}");
        translations.put(ENTRY_RETRIEVE_FAILED, "The entry could not be retrieved: {0}");
        translations.put(UPDATE_COUNT_INVALID, "To update, you must specify a positive number for the row count.");
        translations.put(ENTRY_UPDATE_FAILED, "The entry could not be updated: {0}");
        translations.put(OR_OPERATOR_UNSUPPORTED, "The Or operator is not supported for Eloqua.");
        // Two spaces follow {0} in this text, unlike in its key.
        translations.put(OPERATOR_FILTER_UNSUPPORTED, "The operator {0}  is not supported for filtering.");
        translations.put(SCHEMA_LOAD_FAILED, "The schema for the table {0} could not be loaded.");
        translations.put(OPERATION_NOT_SPECIFIED, "No operation was specified for executeOperation.");
        translations.put(OPERATION_UNSUPPORTED, "The following operation is not supported: {0}");
        translations.put(CONNECTION_FAILED, "A connection could not be established: {0}");
        translations.put(BULK_ENTITY_UNSUPPORTED, "The entity: {0} is not supported when using Bulk API.");
        translations.put(BULK_COLUMN_UNSUPPORTED, "The column: {0} is not supported when using Bulk API.");
        translations.put(BULK_EXPORT_FAILED, "Bulk export failed: {0}");
        translations.put(KEYWORD_UNSUPPORTED, "The keyword '{0}' is not supported.");
        translations.put(BULK_OPERATION_UNSUPPORTED, "The operation '{0}' is not supported in Bulk API.");
        translations.put(CUSTOM_OBJECTS_RETRIEVE_FAILED, "Custom object tables could not be retrieved.");
        translations.put(CUSTOM_OBJECTS_READ_ONLY, "The current version only supports read-only access to custom objects.");
        translations.put(BULK_COLUMN_LIMIT, "The selected column count must be less than 100 in Bulk API.");
        // Worded differently from its key, so the default-language text is "Query parse failed
        // '{0}'".
        translations.put(QUERY_PARSE_FAILED, "Query parse failed '{0}'");
        translations.put(OAUTH2_FAILED, "OAuth2 failed: '{0}'");
        translations.put(EXTERNAL_ACTIVITY_ID_REQUIRED, "The Id must be specified when getting ExternalActivities.");

    }

    /**
     * Looks up the text only for the default language. domain must be non-null, since equals is
     * called on it. For example, DEFAULT_LANGUAGE with RESPONSE_EMPTY gives "Response is empty",
     * while any other domain gives the key unchanged.
     */
    public String translate(String domain, String key)
    {
        String result = key;
        if (domain.equals(Localizer.DEFAULT_LANGUAGE))
        {
            String translation = translations.get(key);
            if (translation != null)
                result = translation;
        }
        return result;
    }

    /**
     * Delegates to Localizer with this catalog as the translator, handing on the key and its
     * arguments.
     */
    public static String format(String key, Object... args)
    {
        return Localizer.format(INSTANCE, key, args);
    }

    /**
     * Returns the ActionException built by Localizer for the named connector rather than throwing
     * it; the caller decides when to throw.
     */
    public static ActionException createException(String connectorName, String key, Object... args)
    {
        return Localizer.createException(INSTANCE, connectorName, key, args);
    }
}
