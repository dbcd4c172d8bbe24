/*
 * Base class for Eloqua REST requests: it turns an element name plus request parameters into
 * endpoint URLs, JSON bodies and an authorization header, then sends the call and hands the raw
 * response to a subclass. A subclass implements processResponse, and executeRequest is the main
 * path: the caller first builds a URL with buildUrl and, for writes, a body with buildJsonPayload
 * or toJsonArray. Every value comes from the shared RequestContext, so the id, tableId, paging and
 * date parameters must be set before these methods run. Static helpers convert between Unix
 * seconds and DateTime ticks, which are 100 ns units.
 */
package DormeTo;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

public abstract class EloquaApiRequestBase {
    /**
     * One formatter shared by all instances through formatTimestamp; the static block below pins
     * it to UTC, so formatted text does not depend on the host's zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        // Eloqua's seconds are read back in UTC, the zone values are written in (parseTimestamp).
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }
    /**
     * Used both as the path for Activity_ and Custom_ elements and to turn an int into text in
     * logRetryWarning.
     */
    private static final String EMPTY_STRING = "";

    protected static final int DEFAULT_PAGE_SIZE = 100;
    protected static final String NEXT_PAGE_MARKER = "rows@next";

    /**
     * Whatever URL the request already had is replaced with the identity URL, and a GET is sent
     * with the same header executeRequest would use; the body is then read back through
     * getResponse.
     */
    public String sendRequest(RequestContext context, HttpRequest request) throws ActionException {
        String authorization = buildAuthHeader(context);

        request.setUrl(EloquaConstants.identityUrl);
        request.setAuthorization(authorization);
        request.get();
        return request.getResponse();
    }

    /**
     * Builds the full URL for one element and action. Writes (any action other than get) stop
     * after the path and optional /id. Reads add paging, search, sort, depth and page query
     * parameters; activities, ExternalActivity and CustomObjectTable take shortcuts before that.
     */
    public String buildUrl(String elementName, String actionName, RequestContext context) throws ActionException {
        if (StringUtil.isNullOrEmpty(elementName)) {
            throw Messages.createException("Core", "You must specify an element name.", new Object[0]);
        }

        StringBuffer result = new StringBuffer();
        // Only the exact name "CustomObject" uses the legacy base, which is standardUrl with its
        // {version} placeholder filled in; every other element uses baseUrl.
        boolean legacy = elementName.equals("CustomObject");
        if (legacy) {
            result.append(StringUtil.replace(context.getParameter("standardUrl"), "{version}", EloquaConstants.legacyVersion));
        } else {
            result.append(context.getParameter("baseUrl"));
        }
        result.append(getElementPath(elementName));
        String id = context.getParameter("id");
        String depth = context.getParameter("depth");

        // Writes never get query parameters. A post goes to the collection path with no id, while
        // put and delete append /id only when an id was given.
        if (!actionName.equals("get")) {
            if (elementName.startsWith("Custom_")) {
                throw Messages.createException("AppendRow", "The current version only supports read-only access to custom objects.", new Object[0]);
            }
            if (actionName.equals("post")) {
                return result.toString();
            } else if (!StringUtil.isNullOrEmpty(id)) {
                result.append("/").append(id);
            }
            return result.toString();
        }

        // ExternalActivity can only be read one at a time by id, so it returns before any paging
        // or pluralising is applied.
        if (StringUtil.equalsIgnoreCase(elementName, "ExternalActivity")) {
            if (StringUtil.isNullOrEmpty(id)) {
                throw Messages.createException("Core", "The Id must be specified when getting ExternalActivities.", new Object[0]);
            }
            result.append("/").append(id);
            return result.toString();
        }

        // A page number is only computed when a positive limit is set. For example, with pageSize
        // 1000, offset 2000 and limit 100, the sum 2100 is not below 1000, so the page size stays
        // 1000 and pageNum is 2000/1000+1 = 3. With offset 250 and limit 100, pageSize shrinks to
        // 350 and pageNum stays -1.
        int pageNum = -1;
        int pageSize = StringUtil.parseIntOrDefault(context.getParameter("pageSize"), 1000);
        int offset = StringUtil.parseIntOrDefault(context.getParameter("offset"), 0);
        int limit = StringUtil.parseIntOrDefault(context.getParameter("limit"), 0);
        if (limit > 0) {
            if (limit + offset < pageSize) {
                pageSize = limit + offset;
            }
            if (offset >= pageSize) {
                pageNum = offset / pageSize + 1;
            }
        }

        if (elementName.contains("Activity_")) {
            String contactId = context.getParameter("contactId");
            if (StringUtil.isNullOrEmpty(contactId)) {
                throw Messages.createException("Core", "The ContactId must be specified when getting Activities.", new Object[0]);
            }
            // The text after the first underscore becomes the activity type segment, so
            // Activity_EmailOpen gives EmailOpen.
            String activityType = elementName.substring(elementName.indexOf("_") + 1);
            String startAt = context.getParameter("startAt");
            String endAt = context.getParameter("endAt");
            long start = 0;
            if (!StringUtil.isNullOrEmpty(startAt)) {
                start = EloquaApiRequestBase.parseTimestamp(startAt);
            }
            // startAt defaults to 0, the epoch, while an empty endAt is turned by parseTimestamp
            // into the current time. Both are sent as Unix seconds.
            long end = EloquaApiRequestBase.parseTimestamp(endAt);
            result.append("data/activities/contact").append("/").append(contactId).append("/").append(activityType).append("?").append("startAt=").append(start).append("&").append("endAt=").append(end);
            // Activity URLs carry count and page only when a page was computed, so an unpaged
            // request uses the server's default count.
            if (pageNum > 0) {
                result.append("&count=").append(pageSize).append("&page=").append(pageNum);
            }
            return result.toString();
        }
        // The CustomObjectTable path already ends in "?depth=minimal", so it returns here before
        // any further "?" could be added.
        if (elementName.equalsIgnoreCase("CustomObjectTable")) {
            return result.toString();
        }
        if (elementName.equalsIgnoreCase("CustomObject") || elementName.equalsIgnoreCase("CustomObjectField")) {
            // The custom object table id is required.
            String tableId = context.getParameter("tableId");
            if (StringUtil.isNullOrEmpty(tableId)) {
                throw Messages.createException("ListColumns", "The schema for the table {0} could not be loaded.", new Object[]{context.getParameter("elementName")});
            }
            // Append the tableId.
            result.append("/").append(tableId);
        } else {

            // Check for plural elements.
            if (result.charAt(result.length() - 1) == 'y') {
                // Collection endpoints are plural, and the singular path is pluralised in place.
                // For example, assets/template/category becomes assets/template/categories and
                // assets/contact/field becomes assets/contact/fields.
                result.replace(result.length() - 1, result.length(), "ies");
            } else {
                result.append("s");
            }
        }
        // This tracks whether the next parameter needs "?" or "&". Each block below clears it once
        // it has written a parameter.
        boolean noParams = true;

        // Append the criteria, if defined.
        String criteria = context.getParameter("criteria");
        String orderBy = context.getParameter("orderBy");

        if (!StringUtil.isNullOrEmpty(criteria)) {
            result.append(noParams ? "?" : "&").append("search=").append(StringUtil.urlEncode(criteria));
            noParams = false;
        }
        // pageSize always has a value here (it defaults to 1000), so count is normally the first
        // or second parameter.
        if (pageSize > 0) {
            result.append(noParams ? "?" : "&").append("count=").append(pageSize);
            noParams = false;
        }
        if (!StringUtil.isNullOrEmpty(orderBy)) {
            result.append(noParams ? "?" : "&");

            // Custom object reads take their ordering as sort=, while every other element uses
            // orderby=.
            if (elementName.contains("CustomObject")) {
                result.append("sort=");
            } else {
                result.append("orderby=");
            }

            result.append(StringUtil.urlEncode(orderBy));
            noParams = false;
        }
        if (!StringUtil.isNullOrEmpty(depth)) {
            result.append(noParams ? "?" : "&").append("depth=").append(depth);
            noParams = false;
        }
        if (pageNum > 0) {
            result.append(noParams ? "?" : "&").append("page=").append(pageNum);
        }
        return result.toString();
    }

    /**
     * Sends one HTTP call whose verb is chosen by actionName. Verbs are matched by exact lowercase
     * string; anything else throws before a request is made. The raw response then goes to
     * processResponse.
     */
    protected void executeRequest(RequestContext context, String actionName, String url, String json) throws ActionException {
        HttpRequest request = new HttpRequest(context.getConnection());
        request.setUrl(url);

        // Set the body, if necessary.
        if (!StringUtil.isNullOrEmpty(json)) {
            request.setContentType("application/json");
            request.setBody(json);
        }

        // Set the authorization header and send the request.
        request.setAuthorization(buildAuthHeader(context));

        String response = null;

        if (actionName.equals("get")) {
            response = request.get();
        } else if (actionName.equals("put")) {
            response = request.put();
        } else if (actionName.equals("post")) {
            response = request.post();
        } else if (actionName.equals("delete")) {
            response = request.delete();
        } else {
            throw Messages.createException("Core", "Unknown HTTP method {0}.", new Object[]{actionName});
        }

        // Every exception from processResponse, including an ActionException it throws itself, is
        // rewrapped as a parse error carrying the original message.
        try {
            processResponse(context, response);
        } catch (Exception e) {
            throw Messages.createException("Core", "The response could not be parsed. {0}", new Object[]{ExceptionUtil.getMessage(e)});
        }
    }

    protected abstract void processResponse(RequestContext context, String response) throws ActionException;

    /**
     * Stores a field value in the context. If the upper-cased field name is a key in
     * encodedDateFields, the value is first read as Unix seconds and replaced by a UTC "yyyy-MM-dd
     * HH:mm:ss" string. A null table or an empty value skips the conversion.
     */
    protected static void setEncodedValue(RequestContext context, Hashtable<String, String> encodedDateFields, String fieldName, String value) throws ActionException {
        // Convert encoded date time fields.
        if (encodedDateFields != null && !StringUtil.isNullOrEmpty(value)) {
            if (encodedDateFields.containsKey(fieldName.toUpperCase())) {
                // If the conversion throws an ActionException, the exception is dropped and the
                // original text is stored unchanged.
                try {
                    value = formatTimestamp(StringUtil.parseLong(value, 0L));
                } catch (ActionException ex) {
                }
            }
        }
        // Set the parameter value.
        context.setParameter(fieldName, value);
    }

    /**
     * Joins already-serialised JSON items into an array without quoting them, so each element must
     * be a String holding valid JSON. Null or empty items are skipped; for example, "a", "" and
     * "b" give [a,b].
     */
    protected static String toJsonArray(Vector values) throws ActionException {
        StringBuffer json = new StringBuffer();
        json.append("[");
        for (int i = 0; i < values.size(); i++) {
            String item = (String) values.elementAt(i);
            if (StringUtil.isNullOrEmpty(item)) {
                continue;
            }
            // Separate from any item already written.
            if (json.length() > 1) {
                json.append(",");
            }
            json.append(item);
        }
        json.append("]");
        return json.toString();
    }

    /**
     * Maps an element name, ignoring case, to a Bulk API path with a slash at each end. Custom_
     * elements need a tableId parameter, and unlisted names throw.
     */
    protected String getEndpointPath(String elementName, RequestContext context) throws ActionException {
        if (StringUtil.isNullOrEmpty(elementName)) {
            throw Messages.createException("Core", "You must specify a specific element name.", new Object[0]);
        }
        if (elementName.equalsIgnoreCase("Account")) {
            return "/accounts/";
        }
        if (elementName.equalsIgnoreCase("Contact")) {
            return "/contacts/";
        }
        if (elementName.toLowerCase().startsWith("activity_")) {
            return "/activities/";
        }
        if (elementName.equalsIgnoreCase("EmailGroup")) {
            return "/emailGroups/";
        }
        if (elementName.toLowerCase().startsWith("custom_")) {
            String tableId = context.getParameter("tableId");
            if (StringUtil.isNullOrEmpty(tableId)) {
                throw Messages.createException("ListColumns", "The schema for the table {0} could not be loaded.", new Object[]{elementName});
            }
            return "/customObjects/" + tableId + "/";
        }
        throw Messages.createException("export data", "The entity {0} is not supported when using Bulk API.", new Object[]{elementName});
    }

    /**
     * Returns the Bulk export filter for an activity element, matched ignoring case. The type name
     * in the filter does not always match the element suffix: Activity_EmailSubscribe maps to
     * Subscribe and Activity_EmailUnsubscribe to Unsubscribe.
     */
    protected static String getActivityCriteria(String elementName) throws ActionException {
        if (elementName.equalsIgnoreCase("Activity_EmailClickThrough")) {
            return "'{{Activity.Type}}'='EmailClickthrough'";
        }
        if (elementName.equalsIgnoreCase("Activity_EmailOpen")) {
            return "'{{Activity.Type}}'='EmailOpen'";
        }
        if (elementName.equalsIgnoreCase("Activity_EmailSend")) {
            return "'{{Activity.Type}}'='EmailSend'";
        }
        if (elementName.equalsIgnoreCase("Activity_EmailSubscribe")) {
            return "'{{Activity.Type}}'='Subscribe'";
        }
        if (elementName.equalsIgnoreCase("Activity_EmailUnsubscribe")) {
            return "'{{Activity.Type}}'='Unsubscribe'";
        }
        if (elementName.equalsIgnoreCase("Activity_FormSubmit")) {
            return "'{{Activity.Type}}'='FormSubmit'";
        }
        if (elementName.equalsIgnoreCase("Activity_WebVisit")) {
            return "'{{Activity.Type}}'='WebVisit'";
        }
        if (elementName.equalsIgnoreCase("Activity_Bounceback")) {
            return "'{{Activity.Type}}'='Bounceback'";
        }
        if (elementName.equalsIgnoreCase("Activity_PageView")) {
            return "'{{Activity.Type}}'='PageView'";
        }
        throw Messages.createException("export data", "The entity {0} is not supported when using Bulk API.", new Object[]{elementName});
    }

    /**
     * Returns the field template for the same nine activity names that getActivityCriteria
     * accepts, so both methods reject the same unknown names.
     */
    protected static String getActivityTemplate(String elementName) throws ActionException {
        if (elementName.equalsIgnoreCase("Activity_EmailClickThrough")) {
            return EloquaConstants.emailClickActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_EmailOpen")) {
            return EloquaConstants.emailOpenActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_EmailSend")) {
            return EloquaConstants.emailSendActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_EmailSubscribe")) {
            return EloquaConstants.emailSubscribeActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_EmailUnsubscribe")) {
            return EloquaConstants.emailUnsubscribeActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_FormSubmit")) {
            return EloquaConstants.formSubmitActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_WebVisit")) {
            return EloquaConstants.webVisitActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_Bounceback")) {
            return EloquaConstants.bouncebackActivityTemplate;
        }
        if (elementName.equalsIgnoreCase("Activity_PageView")) {
            return EloquaConstants.pageViewActivityTemplate;
        }
        throw Messages.createException("export data", "The entity {0} is not supported when using Bulk API.", new Object[]{elementName});
    }

    protected static void logRetryWarning(String elementName, int tryCount) throws ActionException {
        // The try count is turned into text by concatenating it with the empty string, then placed
        // into the retry message and logged at level 2.
        writeLog(elementName, 2, StringUtil.format(EloquaConstants.bulkExportRetryMessage, new String[]{tryCount + EMPTY_STRING}));
    }

    /**
     * Any exception from getting the logger or writing to it is swallowed, so a logging failure
     * never interrupts the request that logs it.
     */
    protected static void writeLog(String elementName, int logLevel, String message) throws ActionException {
        try {
            LogManager.getLogger(elementName).log(logLevel, message);
        } catch (Exception ex) {
        }
    }

    /**
     * Maps an element name to its REST path relative to the base URL. Unlike getEndpointPath,
     * matching here is exact and case-sensitive. Activity_ and Custom_ names return an empty path
     * because buildUrl writes their full path itself; any other unlisted name throws
     * UnsupportedEntityException.
     */
    private String getElementPath(String elementName) throws ActionException {
        if (StringUtil.isNullOrEmpty(elementName)) {
            throw Messages.createException("Core", "You must specify a specific element name.", new Object[0]);
        }
        // Switch on the element name to compute a specific endpoint.
        if (elementName.equals("Account")) {
            return "data/account";
        } else if (elementName.equals("AccountField")) {
            return "assets/account/field";
        } else if (elementName.equals("AccountView")) {
            return "assets/account/view";
        } else if (elementName.equals("Activity")) {
            return "data/activities/contact";
        } else if (elementName.equals("Contact")) {
            return "data/contact";
        } else if (elementName.equals("ContactField")) {
            return "assets/contact/field";
        } else if (elementName.equals("Campaign")) {
            return "assets/campaign";
        } else if (elementName.equals("CampaignField")) {
            return "assets/campaign/field";
        } else if (elementName.equals("CampaignFolder")) {
            return "assets/campaign/folder";
        } else if (elementName.equals("ContactList")) {
            return "assets/contact/list";
        } else if (elementName.equals("ContactListFolder")) {
            return "assets/contact/list/folder";
        } else if (elementName.equals("ContactSegment")) {
            return "assets/contact/segment";
        } else if (elementName.equals("ContactSegmentFolder")) {
            return "assets/contact/segment/folder";
        } else if (elementName.equals("ContentSection")) {
            return "assets/contentSection";
        } else if (elementName.equals("ContentSectionFolder")) {
            return "assets/contentSection/folder";
        } else if (elementName.equals("CustomObject")) {
            return "data/customObject";
        } else if (elementName.equals("CustomObjectField")) {
            return "assets/customObject";
        } else if (elementName.equals("CustomObjectTable")) {
            return "assets/customObjects?depth=minimal";
        } else if (elementName.equals("ContactView")) {
            return "assets/contact/view";
        } else if (elementName.equals("DynamicContent")) {
            return "assets/dynamiccontent";
        } else if (elementName.equals("Email")) {
            return "assets/email";
        } else if (elementName.equals("EmailHeader")) {
            return "assets/email/header";
        } else if (elementName.equals("EmailHeaderFolder")) {
            return "assets/email/header/folder";
        } else if (elementName.equals("EmailFooter")) {
            return "assets/email/footer";
        } else if (elementName.equals("EmailFooterFolder")) {
            return "assets/email/footer/folder";
        } else if (elementName.equals("EmailGroup")) {
            return "assets/email/group";
        } else if (elementName.equals("EmailDeployment")) {
            return "assets/email/deployment";
        } else if (elementName.equals("ExternalActivity")) {
            return "data/activity";
        } else if (elementName.equals("ExternalAsset")) {
            return "assets/external";
        } else if (elementName.equals("ExternalType")) {
            return "assets/external/type";
        } else if (elementName.equals("EmailFolder")) {
            return "assets/email/folder";
        } else if (elementName.equals("Form")) {
            return "assets/form";
        } else if (elementName.equals("FormFolder")) {
            return "assets/form/folder";
        } else if (elementName.equals("FormData")) {
            return "data/form";
        } else if (elementName.equals("FieldMerge")) {
            return "assets/fieldmerge";
        } else if (elementName.equals("FieldMergeFolder")) {
            return "assets/fieldmerge/folder";
        } else if (elementName.equals("Folder")) {
            return "assets/folder";
        } else if (elementName.equals("Hyperlink")) {
            return "assets/hyperlink";
        } else if (elementName.equals("HyperlinkFolder")) {
            return "assets/hyperlink/folder";
        } else if (elementName.equals("Image")) {
            return "assets/image";
        } else if (elementName.equals("ImageFolder")) {
            return "assets/image/folder/root/folder";
        } else if (elementName.equals("LandingPage")) {
            return "assets/landingPage";
        } else if (elementName.equals("LandingPageFolder")) {
            return "assets/landingPage/folder";
        } else if (elementName.equals("Microsite")) {
            return "assets/microsite";
        } else if (elementName.equals("OptionList")) {
            return "assets/optionList";
        } else if (elementName.equals("Program")) {
            return "assets/program";
        } else if (elementName.equals("PageTag")) {
            return "assets/pagetag";
        } else if (elementName.equals("PageTagGroup")) {
            return "assets/pagetag/group";
        } else if (elementName.equals("Style")) {
            return "assets/style";
        } else if (elementName.equals("Template")) {
            return "assets/template";
        } else if (elementName.equals("TemplateCategory")) {
            return "assets/template/category";
        } else if (elementName.equals("TrackedUrl")) {
            return "assets/trackedurl";
        } else if (elementName.equals("User")) {
            return "system/user";
        } else if (elementName.equals("Visitor")) {
            // contains is used for activities but startsWith for custom objects, so a name with
            // Activity_ anywhere in it falls through to here.
            return "data/visitor";
        } else if (elementName.contains("Activity_") || elementName.startsWith("Custom_")) {
            return EMPTY_STRING;
        }
        // Throw an unsupported entity exception.
        throw new UnsupportedEntityException(elementName + " not supported.");
    }

    protected String buildAuthHeader(RequestContext context) throws ActionException {
        String token = context.getParameter("OAuthAccessToken");
        if (!StringUtil.isNullOrEmpty(token)) {
            return "bearer " + token;
        } else {
            String companyName = context.getParameter("company");
            String userName = context.getParameter("username");
            String password = context.getParameter("password");
            return "Basic " + StringUtil.base64Encode(companyName + "\\" + userName + ":" + password);
        }
    }

    /**
     * Builds a flat JSON object holding type, an optional id and one quoted string property per
     * fieldname/fieldvalue pair. The two parameter lists are read by the same index, so they must
     * be in matching order.
     */
    public String buildJsonPayload(String elementName, RequestContext context) throws ActionException {
        StringBuffer json = new StringBuffer();

        json.append("{");
        // Add the content type.
        json.append(StringUtil.quote("type") + ":" + StringUtil.quote(elementName));
        // Add the id property, if it exists.
        String id = context.getParameter("id");
        if (!StringUtil.isNullOrEmpty(id)) {
            json.append("," + StringUtil.quote("id") + ":" + StringUtil.quote(id));
        }
        Vector fieldNames = new Vector();
        Vector fieldValues = new Vector();
        // Add other columns to the payload.
        for (int i = 0; i < context.getParameterCount("fieldname"); i++) {
            String fieldname = context.getParameter("fieldname", i);
            String fieldvalue = context.getParameter("fieldvalue", i);

            // Cache the field/value pairs for custom fields.
            if (StringUtil.isCustomField(fieldname)) {
                fieldNames.add(fieldname);
                fieldValues.add(fieldvalue);
            } else {
                json.append("," + StringUtil.quote(fieldname) + ":" + StringUtil.quote(fieldvalue));
            }
        }
        // Process custom fields if necessary.
        if (fieldNames.size() > 0) {
            json.append(",");
            json.append(StringUtil.quote("fieldValues")).append(":[");
            for (int i = 0; i < fieldNames.size(); i++) {
                String fieldId = (String) fieldNames.get(i);
                String value = (String) fieldValues.get(i);
                if (i > 0) {
                    json.append(",");
                }
                json.append("{").append(StringUtil.quote("id")).append(":").append(StringUtil.quote(fieldId)).append(",").append(StringUtil.quote("value")).append(":").append(StringUtil.quote(value)).append("}");
            }
            json.append("]");
        }
        json.append("}");
        return json.toString();
    }

    // Seconds since the Unix epoch to .NET ticks (100 ns units since 0001-01-01).
    public static String formatTimestamp(long timestamp) {
        // For example, a timestamp of 1 adds 10,000,000 ticks to EPOCH_TICKS and formats as
        // 1970-01-01 00:00:01.
        return dateFormat.format(new DateTime(timestamp * 10000000L + DateTime.EPOCH_TICKS).toDate());
    }

    /**
     * Converts a date string to Unix seconds; null or empty means now. Dividing ticks by
     * 10,000,000 truncates sub-second parts, so EPOCH_TICKS plus 15,000,000 ticks gives 1.
     */
    public static long parseTimestamp(String timestamp) throws ActionException {
        long ticks = (StringUtil.isNullOrEmpty(timestamp)) ? DateTime.now().getTicks() : DateTime.parse(timestamp).getTicks();
        return (ticks - DateTime.EPOCH_TICKS) / 10000000L;
    }

    /**
     * Sets the page number on a URL that already has a query string. Everything from the first
     * "&page=" to the end is cut off before the new value is added, so "...?count=100&page=2" with
     * page 3 becomes "...?count=100&page=3".
     */
    public static String appendPageParam(String url, int page) {
        if (url.contains("&page=")) {
            url = url.substring(0, url.indexOf("&page="));
        }
        return url + "&page=" + page;
    }
}
