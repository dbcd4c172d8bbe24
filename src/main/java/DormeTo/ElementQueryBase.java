package DormeTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ElementQueryBase provides utility methods shared by the Eloqua element query implementations.
 */
public class ElementQueryBase {
   // The action context
   protected RequestContext context=null; 
   
   // A mapping from field names to column indexes
   protected Hashtable columnIndex=new Hashtable();
   
   // A list of the columns from the element table
   protected Vector columns=new Vector();
   
   /**
    * Keyed by lowercase element name. Email and landingpage share one Vector, so changing the list
    * for one changes it for both.
    */
   static final private Hashtable aggregateFieldMap=new Hashtable();

   /**
    * CUSTOM_PREFIX is the prefix for custom objects.
    */
   public static final String CUSTOM_PREFIX="Custom_";   
   
   static {
      aggregateFieldMap.clear();
      
      // email, landingpage
      Vector contentFields=new Vector();
      contentFields.add("htmlContent");
      aggregateFieldMap.put("email", contentFields);
      aggregateFieldMap.put("landingpage", contentFields);
      
      // form
      Vector formFields=new Vector();
      formFields.add("style");
      aggregateFieldMap.put("form", formFields);    
   }

   /**
    * writeFieldValues writes out the tokens for each of the field values associated with the update criteria fields.
    * 
    * @param req TokenResponse
    * @throws ActionException
    */
   protected void writeFieldValues(TokenResponse req) throws ActionException {
      // Walks columnIndex in Hashtable order, so the fieldname#/fieldvalue# tokens do not follow
      // column order. Fields with an empty request value are skipped.
      Enumeration keys=columnIndex.keys();
      while(keys.hasMoreElements()) {
         String fieldName=(String)keys.nextElement();
         String val=req.get(fieldName);
         if(!StringUtil.isEmpty(val)) {
            // columnIndex values are positions in columns, as assigned by loadColumns.
            int internalColumnIndex=((Integer)columnIndex.get(fieldName)).intValue();
            TokenResponse internalColumn=(TokenResponse)columns.elementAt(internalColumnIndex);
            
            // Falls back to the display column name when no internal name is present.
            String internalName=internalColumn.get("internalcolumnname");
            if(StringUtil.isEmpty(internalName))
               internalName=internalColumn.get("columnname");
            req.set("fieldname#", internalName);            
            
            // Only a null SystemDataType falls back to datatype; an empty one is kept as is.
            String dataType=internalColumn.get("SystemDataType");
            if(null == dataType)
               dataType=internalColumn.get("datatype");
            // The comparison is case-sensitive. The request value is replaced by the seconds count
            // as a decimal string.
            if(!StringUtil.isEmpty(dataType) && dataType.equals("datetime"))
            {
               // Datetime values are converted to seconds since 01/01/1970
               val = toUnixSeconds(val) + ""; 
            }
            req.set("fieldtype#", dataType);
            req.set("fieldvalue#", val);
         }
      }
   }

   /**
    * loadColumns retrieves the columns for the underlying table.
    * 
    * @throws ActionException
    */
   protected void loadColumns() throws ActionException {
      // Each column must carry a columnname, because toLowerCase is called on it.
      TokenResponse[] columnArray=fetchColumns(context.getProperty("elementName"));
      if(null != columnArray) {
         for(int c=0;c<columnArray.length;c++) {
            TokenResponse columnArrayVal=columnArray[c];
            
            // Filter out read-only fields
            if(StringUtil.toBoolean(columnArrayVal.get("isreadonly"),false))
               continue;
            
            // Skip the target and id columns
            if(columnArrayVal.get("columnname").toLowerCase().equals("target"))
               continue;
            if(columnArrayVal.get("columnname").toLowerCase().equals("id"))
               continue;
            
            String key=null;
            
            // Use the internal field name when the UseInternalName setting is enabled
            if (ConfigStore.settings.isEnabled("UseInternalName"))
               key=columnArrayVal.get("internalcolumnname");
            
            // Fallback to the display column name
            if(StringUtil.isEmpty(key))
               key=columnArrayVal.get("columnname");
            
            // Populate the index
            columnIndex.put(key, columns.size());
            // The index stored just above is columns.size() before this add, so it equals this
            // entry's position. A repeated key keeps only the later position, while both entries
            // stay in columns.
            columns.add(columnArrayVal);
         }
      }
   }

   /**
    * applyBulkCriteria applies the connection properties to the request for a Bulk API query.
    * 
    * @param req TokenResponse
    * @throws ActionException
    */
   protected void applyBulkCriteria(TokenResponse req) throws ActionException {
      // Same as applyOptions with forBulkQuery set to true.
      applyOptions(req, true);
   }

   /**
    * applyOptions applies the connection properties to the request. 
    * 
    * @param req TokenResponse 
    * @param forBulkQuery If true, the properties will be applied for a Bulk API query, otherwise they will be applied to a standard query.
    * @throws ActionException
    */
   protected void applyOptions(TokenResponse req, boolean forBulkQuery) throws ActionException {
      // Copy all the connection settings to the request
      ConnectionPropertyCopier.copyConnectionSettings(context, req, forBulkQuery);
   }

   
   /**
    * setTableId performs a lookup to verify that the table exists and returns its id to the request object. 
    * 
    * @param elementName The name of the table that will be queried 
    * @param req TokenResponse
    * @throws ActionException
    */
   protected void setTableId(String elementName, TokenResponse req) throws ActionException {
      // Gather information about the connection object
      LanguageService ls=(LanguageService)context.getService("language.service");
      TokenResponse connectionResp=ls.getElement("_connection");
      
      // Look up the list of tables
      TokenResponse reqTokens=context.createTokens();
      reqTokens.set("connectionobject", connectionResp.get("connectionobject"));
      reqTokens.set("tableName", elementName);
      // The first entry whose tableName matches elementName, ignoring case, supplies the id.
      // Every table: the Tables setting limits the tables listed, not those a statement names.
      TableListRequest tables=new TableListRequest();
      tables.everyTable=true;
      TokenResponse tableResponses[]=((ServiceExecutor)context).execute(tables, reqTokens);
      
      String tableId=null;
      for(int t=0;t<tableResponses.length;t++) {
         TokenResponse entry=tableResponses[t];
         String name=entry.get("tableName");
         String id=entry.get("id");
         if(elementName.equalsIgnoreCase(name)) {
            tableId=id;
            break;
         }
      }
      
      // Thrown both when no entry matches and when the matching entry has an empty id.
      if(StringUtil.isEmpty(tableId)) {
         throw Messages.createException("ListColumns", "The schema for the table {0} could not be loaded.", new Object[] {elementName});
      }
      req.set("tableId", tableId);
   }
   
   /**
    * addQueryParameters parses the query settings (_query is a special element, not an element entry) to get the parameters of the query.
    * @param req TokenResponse
    * @param bulkQuery If true, this is for a bulk query, otherwise it is a standard query
    * @throws ActionException 
    */
   protected void addQueryParameters(TokenResponse req, boolean bulkQuery) throws ActionException {
      LanguageService ls=(LanguageService)context.getService("language.service");
      TokenResponse criteria=ls.getElement("_query");
      
      if(null != criteria) {
         // Set the criteria if applicable
         String strCriteria;
         // Bulk queries read BulkCriteria and standard queries read Criteria. Only non-empty
         // settings are copied to the request.
         if (bulkQuery)
            strCriteria = criteria.get("BulkCriteria");
         else
            strCriteria = criteria.get("Criteria");
         
         if(!StringUtil.isEmpty(strCriteria))
            req.set("criteria", strCriteria);
         
         String strOrderBy=criteria.get("EloquaOrderBy");
         if(!StringUtil.isEmpty(strOrderBy))
            req.set("orderBy", strOrderBy);
         
         String strLimit=criteria.get("limit");
         if(!StringUtil.isEmpty(strLimit))
            req.set("limit", strLimit);
         
         String strOffset=criteria.get("offset");
         if(!StringUtil.isEmpty(strOffset))
            req.set("offset", strOffset);
         
         String strExportToken=criteria.get("exportToken");
         if(!StringUtil.isEmpty(strExportToken))
            req.set("exportToken", strExportToken);
      }
      
      if (bulkQuery) {
         // Look up all of the column information
         TokenResponse connectionResp=ls.getElement("_connection");
         
         TokenResponse reqTokens=context.createTokens();
         reqTokens.set("connectionobject", connectionResp.get("connectionobject"));
         reqTokens.set("query:table", req.get("elementName"));
         TokenResponse colResp[]=((ServiceExecutor)context).execute(new ColumnListRequest(), reqTokens);
         
         // Expand the field list
         String strFields=null == criteria ? null : criteria.get("fields"); 
         Hashtable matchedColumns=new Hashtable();
         // An empty field list becomes the single key "*", which addMatchedFields treats as every
         // column.
         if (StringUtil.isEmpty(strFields))
            matchedColumns.put("*", "*");
         else {
            // Keys are lowercased so matching is case-insensitive. For example, "Email;FirstName"
            // gives the keys "email" and "firstname".
            String fields[]=StringUtil.split(strFields, ";");
            for (int f=0;f<fields.length;f++)
               matchedColumns.put(fields[f].toLowerCase(), fields[f]);
         }
         
         // Load the matching columns
         addMatchedFields(req, matchedColumns, colResp);
         
      }
      else {
         // Set the data time columns
         req.set("dateTimeColumns", getDateTimeColumns());
      }      
      
      // Add the aggregate fields for elements that have them
      final String elementName=req.get("elementName");
      if (!StringUtil.isEmpty(elementName)) {
         final String lcElementName=elementName.toLowerCase();
         // aggregateFields entries are written at indexes 0 to n-1 in list order.
         if (aggregateFieldMap.containsKey(lcElementName))
         {
            final Vector fieldsToShow=(Vector) aggregateFieldMap.get(lcElementName);
            if ((null != fieldsToShow) && (fieldsToShow.size()>0))
            {
               // Place them into the aggregateFields field index
               for (int f=0;f<fieldsToShow.size();f++) {
                  final String fieldName=(String)fieldsToShow.get(f);
                  req.setIndexed("aggregateFields", fieldName, f);
               }
            }
         }               
      }
      
      // Set the primary key override
      req.set("primaryKey", null == criteria ? null : criteria.get("primaryKey"));
   }
   
   /**
    * addMatchedFields identifies the field values in the table and their values
    * @param req TokenResponse
    * @param matchedColumns The columns that were requested
    * @param columns The columns that were found in the database
    * @throws ActionException
    */
   protected void addMatchedFields(TokenResponse req, Hashtable<String, String> matchedColumns, TokenResponse columns[]) throws ActionException {
      // Load the columns
      if(null != columns) {
         for(int c=0;c<columns.length;c++) {
            TokenResponse val=columns[c];
            
            String fieldName=val.get("columnname");
            String internalFieldName=val.get("internalcolumnname");
            String statement=val.get("statement");
            
            // Columns missing a name, an internal name or a statement are skipped, even when "*"
            // is requested.
            if(StringUtil.isEmpty(fieldName) || StringUtil.isEmpty(internalFieldName) || StringUtil.isEmpty(statement))
               continue;
            
            // Output follows the order of the columns array, not the order of the requested
            // fields.
            if(matchedColumns.containsKey("*") || matchedColumns.containsKey(fieldName.toLowerCase())) {
               req.set("fieldname#", internalFieldName);
               req.set("fieldstatement#", statement);
               req.set("columnname#", fieldName);
            }
         } // of for
      }
   }
   
   /**
    * fetchColumns fetches the columns for a specificed table name.
    * 
    * @param tableName The name of the table to query for column information
    * @return TokenResponse[] An array containing the columns that were found
    * @throws ActionException 
    */
   protected TokenResponse[] fetchColumns(String tableName) throws ActionException {
      LanguageService ls=(LanguageService)context.getService("language.service");
      TokenResponse connectionResp=ls.getElement("_connection");
      
      // Fetch the columns
      TokenResponse reqTokens=context.createTokens();
      reqTokens.set("connectionobject", connectionResp.get("connectionobject"));
      reqTokens.set("query:table", tableName);
      return ((ServiceExecutor)context).execute(new ColumnListRequest(), reqTokens);
   }
   
   /**
    * parseQuery takes the SQL query from a request and breaks it down into
    * component parts that Eloqua can digest.
    *
    * @param req
    * @throws ActionException
    */
   protected void parseQuery(TokenResponse req) throws ActionException {
      // Read in the query
      String strQuery=req.get("query");
      // An empty query is rejected before any parsing or column lookup.
      if(StringUtil.isEmpty(strQuery)) {
         // No criteria was parsed - give an error
         throw Messages.createException("ParseQuery", "Failed to parse query: '{0}'", new Object[] {"The input Query is null or empty"});
      }
      
      // Every exception below, including one from fetchColumns, is rethrown as a "Query" parse
      // error.
      try {
         // Parse the query
         QueryParser parser=QueryParser.parse(strQuery);
         if(null != parser) {
            // The table name is needed
            SelectStatement stmt=parser.selectStatement;
            String tableName=stmt.table;
            
            req.set("tableName", tableName);
            
            // Also set elementName as some of the machinery depends on this
            req.set("elementName", tableName);
            
            // Get the columns
            ArrayList cols=stmt.columns;
            
            // Fetch the columns to create the mapping
            TokenResponse[] resolvedFields=fetchColumns(tableName);
            
            // Build the list of matchedCols
            Hashtable matchedCols=new Hashtable();
            // Column names are lowercased for the same case-insensitive match used by
            // addMatchedFields.
            for (int c=0;c<cols.size();c++) {
               ColumnExpression e=(ColumnExpression)cols.get(c);
               String col=e.name;
               
               String key=col.toLowerCase();
               matchedCols.put(key, col);
            }
            
            // Add the fields to req
            addMatchedFields(req, matchedCols, resolvedFields);
            
            // Get the criteria clause, if any
            if (stmt.where!=null) {
               StringBuilder sbClause=new StringBuilder();
               ArrayList resolvedList=new ArrayList();
               for (int r=0;r<resolvedFields.length;r++)
                  resolvedList.add(resolvedFields[r]);
               
               // The flag is reset for this build, as EloquaQueryBuilder.getValue resets it for its own.
               EloquaQueryBuilder.exportTokenFiltered.set(false);
               EloquaQueryBuilder.appendCondition(stmt.where, sbClause, null, resolvedList, stmt.columns, true);
               String critStr=sbClause.toString();
               // Drops the first and last character of the written clause, so "(x = 1)" becomes "x
               // = 1". A clause of two characters or fewer is kept whole.
               if(critStr.length()>2)
                  critStr=critStr.substring(1, critStr.length()-1);
               req.set("criteria", critStr);
            }
         }
      }
      catch(Exception ex) {
         throw Messages.createException("Query", "Failed to parse query: '{0}'", new Object[] {ExceptionUtil.describe(ex)});
      }
   }
   
   /**
    * getDateTimeColumns returns a list of all of the date time columns
    * @throws ActionException
    */
   protected String getDateTimeColumns() throws ActionException {
      TokenResponse criteria=((LanguageService)context.getService("language.service")).getElement("_query");
      // Returns null when no _query element exists.
      if(null != criteria) {
         return criteria.get("dateTimeColumns");
      } else {
         return null;
      }
   }  
   
   /**
    * Reads UseBulkApi and always writes the decision back under useBulkApi as "true" or "false".
    * It returns the same decision.
    */
   protected boolean setUseBulkApi(TokenResponse targetRequest, String tableName) throws ActionException {
      boolean result = false;
      
      String connProperty = targetRequest.get("UseBulkApi");
      // A missing or empty setting counts as "false".
      if (StringUtil.isEmpty(connProperty))
         connProperty = "false";
      
      // Any value other than false, true or auto leaves result false.
      if(ValueComparer.matches(connProperty,"false")) {
         // Override is set to not
         result = false;
      }
      else if(ValueComparer.matches(connProperty,"true")) {
         // Override is set to always 
         result = true;
      }
      else if(ValueComparer.matches(connProperty,"auto")) {
         // Use bulk for activity tables, custom objects, accounts and contacts
         if (tableName.startsWith("Activity_") && !StringUtil.areEqual(tableName,"Activity_CampaignMembership") && StringUtil.isEmpty(context.getProperty("contactId")))
            result = true;
         
         // The Custom_ prefix check is case-sensitive, unlike the Account and Contact checks
         // below. The Activity_ rule above excludes Activity_CampaignMembership and applies only
         // when no contactId property is set.
         if (tableName.startsWith(ElementQueryBase.CUSTOM_PREFIX))
            result = true;
         
         if (tableName.equalsIgnoreCase("Account"))
            result = true;
         else if (tableName.equalsIgnoreCase("Contact"))
            result = true;
      }
      
      if(result)
         targetRequest.set("useBulkApi", "true");
      else
         targetRequest.set("useBulkApi", "false");

      return result;
   }   
   
   /** Before a write: the table's writable columns. */
   protected void prepareWrite() throws ActionException {
      loadColumns();
   }

   /** The row's values as fieldname#/fieldtype#/fieldvalue#, as buildJsonPayload reads them. */
   protected void applyWriteInputs(TokenResponse req) throws ActionException {
      writeFieldValues(req);
   }

   /** Every operation: the connection settings, with the base URLs. */
   protected void applyInputs(TokenResponse req) throws ActionException {
      applyOptions(req, true);
   }

   /** CreateExportDefinition: its Query as table, fields and Bulk criteria. */
   protected void applyExportInputs(TokenResponse req) throws ActionException {
      parseQuery(req);
   }

   /** A Custom_ table: the id of its custom object. */
   protected void applyCustomElement(String elementName, TokenResponse req) throws ActionException {
      setTableId(elementName, req);
   }

   protected boolean isBulkApi(TokenResponse req, String elementName) throws ActionException {
      return setUseBulkApi(req, elementName == null ? "" : elementName);
   }

   /** A search: the _query parts (criteria, order, limit, offset, fields...). */
   protected void applySearchInputs(TokenResponse req, boolean bulkQuery) throws ActionException {
      addQueryParameters(req, bulkQuery);
   }

   /**
    * toUnixSeconds converts a date string to seconds since 01/01/1970.
    * 
    * @param dateString String containing the standard date representation
    */
   public static long toUnixSeconds(String dateString) throws ActionException {
      // Subtracting EPOCH_TICKS makes the count start at 01/01/1970. Dividing by 10,000,000 turns
      // ticks into seconds; for example, EPOCH_TICKS + 15,000,000 ticks gives 1.
      long ticks = DateTime.parse(dateString).getTicks();
      // Integer division drops the sub-second part, truncating toward zero.
      return (ticks-DateTime.EPOCH_TICKS)/10000000;
   }   
   
   /**
    * mapDataType maps a data type name to something that Eloqua can use
    * 
    * @param datatype Specifies what type of data is controlled by the field
    */
   protected String mapDataType(String datatype) {
      // Matching ignores case. Null, empty and unknown types all map to "string", and "date" maps
      // to the "datetime" that writeFieldValues checks for.
      if (!StringUtil.isEmpty(datatype)) {
         if (datatype.equalsIgnoreCase("text"))
            return "string";
         else if (datatype.equalsIgnoreCase("date"))
            return "datetime";
         else if (datatype.equalsIgnoreCase("number"))
            return "int";
         else if (datatype.equalsIgnoreCase("numeric"))
            return "double";
         else if (datatype.equalsIgnoreCase("largeText"))
            return "string";
      }
      return "string";
   }   
   
}
