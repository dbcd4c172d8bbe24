/*
 * Emits one row per column of a named table into the request context, then asks an
 * ElementDescriber to describe the same element and takes each described field back through onRow.
 * execute must run first, because it fills context, bulkSchema and fixedFields, which addColumn
 * reads when the callbacks arrive. In bulk mode it writes a key row for Contact and Account and
 * leaves the rest to the described fields. Otherwise it writes an ID key row and the fixed field
 * list, and addColumn adds only described fields not already in that list. Unsupported table names
 * raise an exception from ErrorFactory.
 */
package DormeTo;

public class BulkListColumns extends ElementQueryBase implements DataSource,
    Describable {
  /**
   * Each entry is {column name, select name, SystemDataType}. execute writes entry 0 as both
   * column names and entry 1 as selectcolumnname, and addColumn matches described fields against
   * entry 1. For example {"BusinessPhone", "C_BusPhone", "string"} yields a column BusinessPhone
   * selected as C_BusPhone.
   */
  private static final String[][] CONTACT_FIELDS = {
      { "Name", "Name", "string" }, { "AccountName", "AccountName", "string" },
      { "BouncebackDate", "BouncebackDate", "string" },
      { "IsBounceback", "IsBounceback", "boolean" },
      { "IsSubscribed", "IsSubscribed", "boolean" },
      { "PostalCode", "PostalCode", "string" },
      { "Province", "Province", "string" },
      { "SubscriptionDate", "SubscriptionDate", "datetime" },
      { "UnsubscriptionDate", "UnsubscriptionDate", "datetime" },
      { "CreatedAt", "CreatedAt", "datetime" },
      { "CreatedBy", "CreatedBy", "string" },
      { "AccessedAt", "AccessedAt", "datetime" },
      { "CurrentStatus", "CurrentStatus", "string" },
      { "Depth", "Depth", "string" }, { "UpdatedAt", "UpdatedAt", "datetime" },
      { "UpdatedBy", "UpdatedBy", "string" },
      { "EmailAddress", "C_EmailAddress", "string" },
      { "FirstName", "C_FirstName", "string" },
      { "LastName", "C_LastName", "string" },
      { "Company", "C_Company", "string" },
      { "Address1", "C_Address1", "string" },
      { "Address2", "C_Address2", "string" },
      { "Address3", "C_Address3", "string" }, { "City", "C_City", "string" },
      { "Country", "C_Country", "string" },
      { "MobilePhone", "C_MobilePhone", "string" },
      { "BusinessPhone", "C_BusPhone", "string" }, { "Fax", "C_Fax", "string" },
      { "Title", "C_Title", "string" },
      { "SalesPerson", "C_SalesPerson", "string" } };

  /**
   * Same layout as CONTACT_FIELDS; used for Account outside bulk mode.
   */
  private static final String[][] ACCOUNT_FIELDS = {
      { "Name", "Name", "string" }, { "PostalCode", "PostalCode", "string" },
      { "Province", "Province", "string" },
      { "Description", "Description", "string" },
      { "FolderId", "FolderId", "string" },
      { "CreatedAt", "CreatedAt", "datetime" },
      { "CreatedBy", "CreatedBy", "string" },
      { "AccessedAt", "AccessedAt", "datetime" },
      { "CurrentStatus", "CurrentStatus", "string" },
      { "Depth", "Depth", "string" }, { "UpdatedAt", "UpdatedAt", "datetime" },
      { "UpdatedBy", "UpdatedBy", "string" },
      { "Permissions", "Permissions", "string" },
      { "Address1", "M_Address1", "string" },
      { "Address2", "M_Address2", "string" },
      { "Address3", "M_Address3", "string" }, { "City", "M_City", "string" },
      { "Country", "M_Country", "string" },
      { "BusinessPhone", "M_BusPhone", "string" } };

  /**
   * Same layout; Campaign has a fixed list only outside bulk mode, since bulk mode rejects
   * Campaign.
   */
  private static final String[][] CAMPAIGN_FIELDS = {
      { "Name", "Name", "string" }, { "ActualCost", "ActualCost", "double" },
      { "BudgetedCost", "BudgetedCost", "double" },
      { "CampaignType", "CampaignType", "string" }, { "CrmId", "CrmId", "string" },
      { "EndAt", "EndAt", "datetime" }, { "EndValues", "EndValues", "string" },
      { "IsMemberAllowedReEntry", "IsMemberAllowedReEntry", "boolean" },
      { "IsReadOnly", "IsReadOnly", "boolean" },
      { "Product", "Product", "string" }, { "Region", "Region", "string" },
      { "StartAt", "StartAt", "datetime" },
      { "CreatedAt", "CreatedAt", "datetime" },
      { "CreatedBy", "CreatedBy", "string" },
      { "AccessedAt", "AccessedAt", "datetime" },
      { "CurrentStatus", "CurrentStatus", "string" },
      { "Depth", "Depth", "string" }, { "UpdatedAt", "UpdatedAt", "datetime" },
      { "UpdatedBy", "UpdatedBy", "string" },
      { "Permissions", "Permissions", "string" },
      { "ScheduledFor", "ScheduledFor", "datetime" },
      { "SourceTemplatedId", "SourceTemplatedId", "string" },
      { "FolderId", "FolderId", "string" } };

  /**
   * Chosen by a non-bulk execute; stays null in bulk mode and before execute has run.
   */
  private String[][] fixedFields;
  /**
   * Set from setUseBulkApi on each execute and read by addColumn to pick which row shape to write.
   */
  private boolean bulkSchema = false;

  public void execute(RequestContext rc) throws DataException {
    this.context = rc;
    DataRecord requestParams = RecordFactory.fromItem(rc.getParameters());
    applyBulkCriteria(requestParams);

    // tableName must be present, since a null value fails at the startsWith check below.
    String tableName = requestParams.get("tableName");
    bulkSchema = setUseBulkApi(requestParams, tableName);

    // Any name starting with Custom_ is passed through as the element name in both modes, after
    // setTableId has seen the request.
    boolean isCustomObject = tableName.startsWith("Custom_");
    if (isCustomObject)
      setTableId(tableName, requestParams);

    // Bulk mode accepts only Contact, Account and custom tables; Campaign or any other name throws
    // here.
    if (bulkSchema) {
      if (tableName.equalsIgnoreCase("Contact"))
        requestParams.set("elementName", "Contact");
      else if (tableName.equalsIgnoreCase("Account"))
        requestParams.set("elementName", "Account");
      else if (isCustomObject)
        requestParams.set("elementName", tableName);
      else
        throw ErrorFactory.createException("BulkListColumns",
            "The schema for the table {0} could not be loaded.",
            new Object[] { tableName });
    } else {
      // Outside bulk mode the element is the table's field list, and fixedFields records which
      // columns this method writes itself. A custom table gets an empty list, so addColumn treats
      // every described field as custom.
      if (tableName.equalsIgnoreCase("Contact")) {
        requestParams.set("elementName", "ContactField");
        fixedFields = CONTACT_FIELDS;
      } else if (tableName.equalsIgnoreCase("Account")) {
        requestParams.set("elementName", "AccountField");
        fixedFields = ACCOUNT_FIELDS;
      } else if (tableName.equalsIgnoreCase("Campaign")) {
        requestParams.set("elementName", "CampaignField");
        fixedFields = CAMPAIGN_FIELDS;
      } else if (isCustomObject) {
        requestParams.set("elementName", tableName);
        fixedFields = new String[][] {};
      } else
        throw ErrorFactory.createException("ListColumns",
            "The schema for the table {0} could not be loaded.",
            new Object[] { tableName });
    }
    // Both values go onto requestParams, which is later passed to ElementDescriber.
    requestParams.set("depth", "complete");
    requestParams.set("PageSize", null);

    // Bulk mode writes a key row only for Contact and Account, carrying their id statement
    // template; custom tables get no key row here.
    if (bulkSchema) {
      if (tableName.equalsIgnoreCase("Contact")
          || tableName.equalsIgnoreCase("Account"))
        writeKeyColumn(tableName);
    } else {
      // Outside bulk mode every accepted table gets the same read-only ID key row before its fixed
      // fields.
      context.setValue("columnname", "ID");
      context.setValue("internalcolumnname", "id");
      context.setValue("isKey", "true");
      context.setValue("IsReadOnly", "true");
      context.setValue("SystemDataType", "string");
      context.commitRow();
    }

    if (!bulkSchema) {
      // internalcolumnname gets entry 0 while selectcolumnname gets entry 1, so Contact's
      // FirstName row has internal name FirstName and select name C_FirstName. EmailAddress is the
      // only fixed column marked as a key, and only the Contact list contains it.
      for (int i = 0; i < fixedFields.length; i++) {
        context.setValue("columnname", fixedFields[i][0]);
        context.setValue("internalcolumnname", fixedFields[i][0]);
        if ("EmailAddress".equals(fixedFields[i][0]))
          context.setValue("isKey", "true");
        else
          context.setValue("isKey", "false");
        context.setValue("IsReadOnly", "false");
        context.setValue("SystemDataType", fixedFields[i][2]);
        context.setValue("selectcolumnname", fixedFields[i][1]);
        context.commitRow();
      }
    }

    ((ServiceExecutor) context).execute(new ElementDescriber(), requestParams, this);
  }

  /**
   * Writes the bulk-mode ID key row; the statement is set only for Contact or Account, the only
   * tables execute passes here.
   */
  private void writeKeyColumn(String tableName) throws DataException {
    context.setValue("columnname", "ID");
    if (tableName.equalsIgnoreCase("Contact"))
      context.setValue("statement", EloquaConstants.contactIdTemplate);
    else if (tableName.equalsIgnoreCase("Account"))
      context.setValue("statement", EloquaConstants.accountIdTemplate);
    context.setValue("internalcolumnname", "id");
    context.setValue("isKey", "true");
    context.setValue("IsReadOnly", "true");
    context.setValue("SystemDataType", "string");
    context.commitRow();
  }

  /** Each field ElementDescriber emits. */
  public void onRow(DataRecord row) throws DataException {
    addColumn(row);
  }

  /**
   * Always empty.
   */
  public String getEntityName() {
    return "";
  }

  /**
   * Called for each described field once execute has set bulkSchema, and also fixedFields when not
   * in bulk mode.
   */
  public void addColumn(DataRecord rec) throws DataException {
    if (bulkSchema) {
      // Bulk rows need both name and internalName; a field missing either is dropped without a
      // row.
      String name = rec.get("name");
      String iName = rec.get("internalName");

      if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(iName))
        return;

      // The column values are set on rec, then context.commitRow() is called; every bulk column is
      // writable and non-key.
      rec.set("columnname", name);
      rec.set("internalcolumnname", iName);
      rec.set("IsReadOnly", "false");
      rec.set("isKey", "false");
      rec.set("SystemDataType", mapDataType(rec.get("dataType")));

      context.commitRow();
    } else {
      // Non-bulk rows read the lowercase key internalname, fall back to name, and drop the field
      // when both are empty.
      String colName = rec.get("internalname");
      if (StringUtil.isNullOrEmpty(colName))
        colName = rec.get("name");
      if (StringUtil.isNullOrEmpty(colName))
        return;

      boolean isCustomColumn = true;

      // fixedFields stays null until a non-bulk execute has run, and then no row is written.
      if (fixedFields != null) {
        // Case-insensitive match against entry 1. A described Contact field with internalname
        // C_EmailAddress matches and is skipped, because execute already wrote it as EmailAddress.
        for (int i = 0; i < fixedFields.length; i++) {
          if (colName.equalsIgnoreCase(fixedFields[i][1])) {
            isCustomColumn = false;
            break;
          }
        }
      } else {
        return;
      }

      // Only fields missing from fixedFields become rows, flagged as custom and given the record's
      // id value as internal name.
      if (isCustomColumn) {
        rec.set("columnname", colName);
        rec.set("internalcolumnname", rec.get("id"));
        rec.set("isCustomColumn", "true");
        rec.set("SystemDataType", mapDataType(rec.get("dataType")));
        context.commitRow();
      }
    }
  }
}
