/*
 * Runs a bulk export against a REST API in three steps. It creates an export definition from the
 * selected fields, starts a sync of that definition and polls the sync until it reports success.
 * Then it fetches one data page and pushes each item as a row into the request context. Every
 * request step first clears and refills the shared columnMap and responsePaths, and reads
 * resultRows, which processResponse fills from the response text, right after its own
 * executeRequest. Procedure calls instead create, inspect or delete an export named by an
 * ExportToken of the form "exportUri|syncUri".
 */
package DormeTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BulkExportHandler extends EloquaApiRequestBase implements Describable {
    /**
     * Paths handed to the mapper with columnMap: "/items" for data pages and "/fields" for export
     * definitions.
     */
    private ArrayList<String> responsePaths = new ArrayList();
    /**
     * Records from the most recent parsed response; null when the body was empty.
     */
    private ArrayList<DataRecord> resultRows = null;
    /**
     * Maps JSON paths in the response to output column names; each step resets it for its own
     * request.
     */
    private Hashtable columnMap = new Hashtable();
    /**
     * Set only before data pages are fetched, and never reset on this instance.
     */
    private boolean useBulkPaging = false;

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<rsb:info                    desc='Get base url.'>");
        buffer.append(EloquaConstants.connectionParamsXml);
        buffer.append("</rsb:info>");
        return buffer.toString();
    }

    /**
     * Resumes from a paging token when one is present; otherwise builds the first data URL. Either
     * way, it fetches exactly one page per call.
     */
    public void execute(RequestContext context) throws DataException {
        // populateRows stores a complete data URL in rows@next, so a token needs no further
        // building.
        String nextToken = context.get("rows@next");
        if (StringUtil.isNullOrEmpty(nextToken)) {
            nextToken = context.get("_nextToken");
        }

        String dataUrl = null;
        int retryCount = StringUtil.toInt(context.get("_retryCount"), 0);
        int retryInterval = StringUtil.toInt(context.get("_retryInterval"), 200);
        if (StringUtil.isNullOrEmpty(nextToken)) {
            String bulkUrl = context.get("bulkUrl");
            // Uris from the service, such as "/syncs", are appended directly, so a trailing slash
            // would double up.
            if (bulkUrl.endsWith("/")) {
                bulkUrl = bulkUrl.substring(0, bulkUrl.length() - 1);
            }

            if (StringUtil.toBoolean(context.get("isProcedure"), false)) {
                this.handleProcedure(context, bulkUrl);
                return;
            }

            String elementName = context.get("elementName");
            if (StringUtil.isNullOrEmpty(elementName)) {
                throw ErrorFactory.create("Core", "You must specify an element name.", new Object[0]);
            }

            // The export token holds the export uri and the sync uri separated by '|'
            String exportToken = context.get("ExportToken");
            String dataPath;
            // The token must contain '|': the part before it is the export uri and the part after
            // it is the sync uri, both relative to bulkUrl.
            if (!StringUtil.isNullOrEmpty(exportToken)) {
                String exportUrl = bulkUrl + exportToken.substring(0, exportToken.indexOf("|"));
                // Checks that the export still carries every selected field before waiting on its
                // sync.
                this.validateColumns(context, exportUrl);
                this.waitForSync(context, bulkUrl + exportToken.substring(exportToken.indexOf("|") + 1));
                dataPath = exportUrl + "/data?";
            } else {
                // The order is required: the sync body needs the export uri, and polling needs the
                // uri returned by the sync.
                String endpointPath = this.getEndpointPath(elementName, context);
                String exportUri = this.createExport(context, bulkUrl + endpointPath);
                String syncBody = this.buildSyncBody(exportUri);
                String syncUri = this.synchronizeData(context, bulkUrl + "/syncs", syncBody);
                this.waitForSync(context, bulkUrl + syncUri);
                dataPath = bulkUrl + exportUri + "/data?";
            }

            dataUrl = this.appendQueryOptions(context, dataPath);
        } else {
            dataUrl = nextToken;
        }

        // Data pages map the paging metadata to columns and treat each "/items" entry as a row.
        this.columnMap.clear();
        this.responsePaths.clear();
        this.columnMap.put("/hasMore", "hasmore");
        this.columnMap.put("/count", "count");
        this.columnMap.put("/limit", "limit");
        this.columnMap.put("/totalResults", "totalresults");
        this.columnMap.put("/offset", "offset");
        this.responsePaths.add("/items");
        this.useBulkPaging = true;

        // Repeats only through continue after a retry. With _retryCount 2, up to three attempts
        // are made, each retry waiting retryInterval ms; an interrupted sleep still retries.
        while(true) {
            try {
                this.executeRequest(context, "get", dataUrl, null);
            } catch (Exception e) {
                if (retryCount > 0 && ExceptionUtil.messageOf(e).contains("500")) {
                    logRetryWarning(context.get("logfile"), retryCount);
                    --retryCount;

                    try {
                        Thread.sleep(retryInterval);
                        continue;
                    } catch (Exception ignored) {
                        continue;
                    }
                }

                // Reached for errors whose message lacks "500", or once the retries run out.
                throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Export data failed: " + ExceptionUtil.messageOf(e)});
            }

            this.populateRows(context, dataUrl);
            return;
        }
    }

    private void populateRows(RequestContext context, String url) throws DataException {
        // Turns the limit into an absolute position. Limit 50 with offset 100 gives 150, compared
        // against offset + row; a limit of 0 or less means no cap.
        int limit = StringUtil.toInt(context.get("limit"), -1);
        if (limit > 0) {
            limit += StringUtil.toInt(context.get("offset"), 0);
        }

        // appendQueryOptions puts offset last, so cutting here leaves a base URL for the next
        // offset.
        if (url.contains("&offset=")) {
            url = url.substring(0, url.indexOf("&offset="));
        }

        if (this.resultRows != null && this.resultRows.size() > 0) {
            DataRecord first = this.resultRows.get(0);
            // The paging values are read from the first record only.
            boolean hasMore = StringUtil.toBoolean(first.getValue("hasmore"), false);
            int offset = StringUtil.toInt(first.getValue("offset"), 0);
            // Column names and value indexes are taken once from the first record and reused for
            // every row.
            HashMap columnIndexes = first.getColumnIndexes();
            Vector names = new Vector();
            Vector indexes = new Vector();
            Enumeration keys = StringUtil.keys(columnIndexes);

            while(keys.hasMoreElements()) {
                String name = (String)keys.nextElement();
                names.add(name);
                indexes.add(columnIndexes.get(name));
            }

            // Offset 0, 1000 rows and limit 150 clear hasMore, so no next-page token is written.
            if (limit > 0 && limit <= offset + this.resultRows.size()) {
                hasMore = false;
            }

            // With limit 150 and offset 100, rows 0 through 49 are pushed.
            for(int row = 0; row < this.resultRows.size() && (limit <= 0 || limit > offset + row); ++row) {
                Vector values = this.resultRows.get(row).getValues();

                for(int column = 0; column < names.size(); ++column) {
                    // Skips columns whose index lies past this row's values, leaving the context
                    // value unchanged.
                    if (values.size() > ((Integer)indexes.elementAt(column)).intValue()) {
                        Object value = values.get((Integer)indexes.elementAt(column));
                        String text = null;
                        // Nested vectors become JSON array text; values that are neither a Vector
                        // nor a String are set as null.
                        if (value instanceof Vector) {
                            text = this.toJsonArray((Vector)value);
                        } else if (value instanceof String) {
                            text = (String)value;
                        }

                        context.set((String)names.elementAt(column), text);
                    }
                }

                // Only the page's last row carries the paging state. Offset 0 with 1000 rows
                // stores 1000 and, if more remain, a next URL ending "&offset=1000".
                if (row == this.resultRows.size() - 1) {
                    int nextOffset = offset + this.resultRows.size();
                    context.set("EloquaOffset", nextOffset + "");
                    if (hasMore) {
                        context.set("rows@next", url + "&offset=" + nextOffset);
                    }
                }

                context.pushRow();
            }
        }

    }

    /**
     * Builds the JSON body for a new export: a name, the fields, an optional Filter and the two
     * retention durations.
     */
    private String buildExportDefinition(RequestContext context) throws DataException {
        String elementName = context.get("elementName");
        String criteria = context.get("criteria");
        boolean isActivity = false;
        // Names starting "Activity_" use a fixed field template and a base filter, and user
        // criteria are joined to that filter with AND.
        if (elementName.startsWith("Activity_")) {
            isActivity = true;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append(StringUtil.quoteJson("name")).append(":").append(StringUtil.quoteJson(elementName + " export")).append(",");
        buffer.append(StringUtil.quoteJson("fields")).append(":");
        if (isActivity) {
            buffer.append(this.getActivityTemplate(elementName));
        } else {
            buffer.append("{");
            int fieldCount = context.count("fieldName");
            // More than 100 fieldName entries fail here, before any request is sent.
            if (fieldCount > 100) {
                throw ErrorFactory.create("BulkExport", "The selected column count must be less than 100 in Bulk API.", new Object[0]);
            }

            for(int index = 0; index < fieldCount; ++index) {
                if (index > 0) {
                    buffer.append(",");
                }

                // Pairs fieldName and fieldStatement by index, so both lists must line up.
                buffer.append(StringUtil.quoteJson(context.getAt("fieldName", index))).append(":").append(StringUtil.quoteJson(context.getAt("fieldStatement", index)));
            }

            buffer.append("}");
        }

        if (isActivity) {
            String filter = this.getActivityCriteria(elementName);
            if (!StringUtil.isNullOrEmpty(criteria)) {
                filter = filter + " AND " + criteria;
            }

            buffer.append(",").append(StringUtil.quoteJson("Filter")).append(":").append(StringUtil.quoteJson(filter));
        } else if (!StringUtil.isNullOrEmpty(criteria)) {
            buffer.append(",").append(StringUtil.quoteJson("Filter")).append(":").append(StringUtil.quoteJson(criteria));
        }

        // The same duration governs both automatic deletion and data retention.
        String duration = this.buildRetentionDuration(context);
        buffer.append(",").append(StringUtil.quoteJson("autoDeleteDuration")).append(":").append(StringUtil.quoteJson(duration));
        buffer.append(",").append(StringUtil.quoteJson("dataRetentionDuration")).append(":").append(StringUtil.quoteJson(duration));
        buffer.append("}");
        return buffer.toString();
    }

    // Converts the retention hours into an ISO 8601 duration
    private String buildRetentionDuration(RequestContext context) throws DataException {
        // Examples: the default of 24 gives "P1D", and 200 gives "P1W1DT8H". A value below 1
        // gives "PT1H", and anything over 336 hours is capped at "P2W".
        int hours = StringUtil.toInt(context.get("dataRetentionDuration"), 24);
        if (hours <= 0) {
            return "PT1H";
        } else if (hours > 336) {
            return "P2W";
        } else {
            StringBuffer buffer = new StringBuffer("P");
            int weeks = hours / 168;
            hours %= 168;
            if (weeks > 0) {
                buffer.append(weeks).append("W");
            }

            int days = hours / 24;
            int remainingHours = hours % 24;
            if (days > 0) {
                buffer.append(days).append("D");
            }

            // 168 gives "P1W", 336 gives "P2W", and 5 gives "PT5H".
            if (remainingHours > 0) {
                buffer.append("T").append(remainingHours).append("H");
            }

            return buffer.toString();
        }
    }

    /**
     * Builds the body {"syncedInstanceUri": uri}, pointing the sync at the export just created.
     */
    private String buildSyncBody(String uri) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append(StringUtil.quoteJson("syncedInstanceUri"));
        buffer.append(":");
        buffer.append(StringUtil.quoteJson(uri));
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Returns the new export's uri from the first record. A failed request and an empty response
     * are both reported as a failure to create the definition.
     */
    private String createExport(RequestContext context, String url) throws DataException {
        this.columnMap.clear();
        this.responsePaths.clear();
        this.columnMap.put("/uri", "uri");

        try {
            this.executeRequest(context, "post", url + "exports", this.buildExportDefinition(context));
            this.assertHasResults();
        } catch (Exception e) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Failed to create export definition: " + ExceptionUtil.messageOf(e)});
        }

        return this.resultRows.get(0).getValue("uri");
    }

    /**
     * Returns the uri of the new sync, which waitForSync polls and the ExportToken stores.
     */
    private String synchronizeData(RequestContext context, String url, String body) throws DataException {
        this.columnMap.clear();
        this.responsePaths.clear();
        this.columnMap.put("/uri", "uri");

        try {
            this.executeRequest(context, "post", url, body);
            this.assertHasResults();
        } catch (Exception e) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Synchronize data failed: " + ExceptionUtil.messageOf(e)});
        }

        return this.resultRows.get(0).getValue("uri");
    }

    /**
     * Returns the sync's status text; syncedInstanceUri is mapped but not read here.
     */
    private String getSyncStatus(RequestContext context, String url) throws DataException {
        this.columnMap.clear();
        this.responsePaths.clear();
        this.columnMap.put("/status", "status");
        this.columnMap.put("/syncedInstanceUri", "syncedInstanceUri");

        try {
            this.executeRequest(context, "get", url, null);
            this.assertHasResults();
        } catch (Exception e) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Get sync status failed: " + ExceptionUtil.messageOf(e)});
        }

        return this.resultRows.get(0).getValue("status");
    }

    /**
     * Adds sorting, a fixed page size of 1000 and a starting offset when it is above 0, keeping
     * offset last for populateRows.
     */
    private String appendQueryOptions(RequestContext context, String url) throws DataException {
        String orderBy = context.get("orderBy");
        if (!StringUtil.isNullOrEmpty(orderBy)) {
            // Each "Column DIR" item is sent under the key the export gives that column's field.
            StringBuilder sort = new StringBuilder();
            // Each item must contain a space. For "Email DESC" the column is "Email", and the
            // direction is " DESC", kept with its leading space.
            for (String item : orderBy.split(", ")) {
                String column = item.substring(0, item.lastIndexOf(' ')), key = column;
                // Matches columnName case-insensitively and swaps in that entry's fieldName; a
                // later match overrides an earlier one, and with no match the column name is sent
                // as is.
                for (int index = 0; index < context.count("fieldName"); ++index) {
                    if (column.equalsIgnoreCase(context.getAt("columnName", index))) {
                        key = context.getAt("fieldName", index);
                    }
                }
                sort.append(sort.length() > 0 ? ", " : "").append(key).append(item.substring(item.lastIndexOf(' ')));
            }
            url = url + "&orderBy=" + StringUtil.urlEncode(sort.toString());
        }

        int offset = StringUtil.toInt(context.get("offset"), -1);
        String result = url + "&limit=1000";
        if (offset > 0) {
            result = result + "&offset=" + offset;
        }

        return result;
    }

    private void waitForSync(RequestContext context, String url) throws DataException {
        int pollingInterval = StringUtil.toInt(context.get("BulkPollingInterval"), 200);
        // Timeout is given in minutes and measured in 100 ns ticks
        long timeout = StringUtil.toInt(context.get("BulkQueryTimeout"), 25) * 60L * 10000000L;
        String status = null;
        long start = TickClock.getInstance().currentTicks();

        // The status is checked at least once, even when the timeout is 0.
        do {
            status = this.getSyncStatus(context, url);
            if (status.equals("success")) {
                break;
            }

            // Any status other than success, pending or active fails at once instead of waiting.
            if (!status.equals("pending") && !status.equals("active")) {
                throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Unexpected synchronization status: [" + status + "]"});
            }

            try {
                Thread.sleep(pollingInterval);
            } catch (Exception ignored) {
            }
        } while(TickClock.getInstance().currentTicks() - start <= timeout);

        // Still pending or active here means the timeout ran out.
        if (status.equals("pending") || status.equals("active")) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"The Eloqua server hasn't finished exporting data. Increase the BulkQueryTimeout connection property value to wait longer."});
        }
    }

    /**
     * Reads an export definition's metadata into exportDefinition* columns and its field list
     * through "/fields", leaving the result in resultRows.
     */
    private void loadExportDefinition(RequestContext context, String url) throws DataException {
        this.columnMap.clear();
        this.responsePaths.clear();
        this.columnMap.put("/name", "exportDefinitionName");
        this.columnMap.put("/filter", "exportDefinitionFilter");
        this.columnMap.put("/createdBy", "exportDefinitionCreateBy");
        this.columnMap.put("/createdAt", "exportDefinitionCreateAt");
        this.columnMap.put("/updatedBy", "exportDefinitionUpdateBy");
        this.columnMap.put("/updatedAt", "exportDefinitionUpdateAt");
        this.responsePaths.add("/fields");

        try {
            this.executeRequest(context, "get", url, null);
            this.assertHasResults();
        } catch (Exception e) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Get export definition failed: " + ExceptionUtil.messageOf(e)});
        }
    }

    /**
     * Joins the first record's names into the comma-separated value exportDefinitionFields. Names
     * that are empty or start with "exportdefinition" are copied to the context as values, and
     * "json:repeatelementorder" is dropped.
     */
    private void copyDefinitionFields(RequestContext context) throws DataException {
        DataRecord record = this.resultRows.get(0);
        StringBuilder fields = new StringBuilder();
        String[] names = record.getNames();
        int count = names.length;

        for(int index = 0; index < count; ++index) {
            String name = names[index];
            if (!StringUtil.isNullOrEmpty(name) && !name.startsWith("exportdefinition")) {
                if (!name.equalsIgnoreCase("json:repeatelementorder")) {
                    if (fields.length() > 0) {
                        fields.append(",");
                    }

                    fields.append(name);
                }
            } else {
                context.set(name, record.getValue(name));
            }
        }

        context.set("exportDefinitionFields", fields.toString());
    }

    /**
     * createExportDefinition makes an export and a sync without waiting and returns the token. The
     * other operations first need the token; getExportDefinition reports the sync status in
     * "state", and deleteExport pushes no row.
     */
    private void handleProcedure(RequestContext context, String bulkUrl) throws DataException {
        String operation = context.get("operation");
        if (operation.equalsIgnoreCase("createExportDefinition")) {
            String endpointPath = this.getEndpointPath(context.get("tableName"), context);
            String exportUri = this.createExport(context, bulkUrl + endpointPath);
            String syncBody = this.buildSyncBody(exportUri);
            String syncUri = this.synchronizeData(context, bulkUrl + "/syncs", syncBody);
            // handleProcedure and execute later split this token on "|".
            context.set("ExportToken", exportUri + "|" + syncUri);
            context.pushRow();
        } else {
            String exportToken = context.get("ExportToken");
            if (StringUtil.isNullOrEmpty(exportToken)) {
                throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"ExportToken should not be null or empty"});
            }

            String exportUri = exportToken.substring(0, exportToken.indexOf("|"));
            String syncUri = exportToken.substring(exportToken.indexOf("|") + 1);
            if (operation.equalsIgnoreCase("getExportDefinition")) {
                String status = this.getSyncStatus(context, bulkUrl + syncUri);
                // The definition is loaded only when the getExportDefinition flag is true; the
                // status is reported either way.
                if (StringUtil.toBoolean(context.get("getExportDefinition"), false)) {
                    this.loadExportDefinition(context, bulkUrl + exportUri);
                    this.copyDefinitionFields(context);
                }

                context.set("state", status);
                context.pushRow();
            } else if (operation.equalsIgnoreCase("deleteExport")) {
                try {
                    // The data goes first: once the definition is deleted, its data can no longer
                    // be addressed.
                    this.executeRequest(context, "delete", bulkUrl + exportUri + "/data", null);
                    this.executeRequest(context, "delete", bulkUrl + exportUri, null);
                } catch (Exception e) {
                    throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Delete export data failed: " + ExceptionUtil.messageOf(e)});
                }
            }

        }
    }

    /**
     * Fails, listing their columnName values, when selected fields are missing from the stored
     * export; field names are compared case-insensitively.
     */
    private void validateColumns(RequestContext context, String url) throws DataException {
        this.loadExportDefinition(context, url);
        DataRecord record = this.resultRows.get(0);
        Hashtable exportedFields = new Hashtable();
        StringBuilder missing = new StringBuilder();
        String[] names = record.getNames();
        int count = names.length;

        int index;
        String name;
        for(index = 0; index < count; ++index) {
            name = names[index];
            if (!StringUtil.isNullOrEmpty(name) && !name.startsWith("exportdefinition") && !name.equalsIgnoreCase("json:repeatelementorder")) {
                exportedFields.put(name.toLowerCase(), name);
            }
        }

        for(index = 0; index < context.count("fieldName"); ++index) {
            name = context.getAt("fieldName", index).toLowerCase();
            if (!exportedFields.containsKey(name)) {
                if (missing.length() > 0) {
                    missing.append(",");
                }

                missing.append(context.getAt("columnName", index));
            }
        }

        if (missing.length() > 0) {
            throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"The following columns were in the select but not in the export:" + missing.toString() + "."});
        }
    }

    /**
     * Callers run this inside their own try, so the error is rewrapped with the name of the step
     * that failed.
     */
    private void assertHasResults() throws DataException {
        if (this.resultRows != null && this.resultRows.size() != 0) {
            return;
        } else {
            throw ErrorFactory.create("BulkExport", "Response is empty", new Object[0]);
        }
    }

    @Override
    protected void processResponse(RequestContext context, String response) throws DataException {
        // An empty body sets resultRows to null, which makes assertHasResults fail in the caller.
        if (!StringUtil.isNullOrEmpty(response)) {
            JsonMapper mapper = new JsonMapper(context);
            mapper.setBulkPaging(this.useBulkPaging);
            mapper.setMappings(this.columnMap, this.responsePaths, true);
            mapper.parse(response);
            this.resultRows = mapper.getRecords();
        } else {
            this.resultRows = null;
        }

    }
}
