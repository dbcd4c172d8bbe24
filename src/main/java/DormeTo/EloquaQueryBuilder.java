/*
 * Turns a parsed SQL query into the text pieces a request template asks for by key: a filter for
 * the REST or the bulk API, a sort order, a field list, datetime column names, an export token and
 * the key column. getValue picks the piece by key and passes any other key to the base builder.
 * For filters, columnsOnly first prunes comparisons on script inputs, then appendCondition writes
 * what is left as nested parenthesised clauses. The thread-local exportTokenFiltered links the two
 * steps: getValue clears it before each filter build, and appendCondition sets and checks it, so
 * one filter must be built on one thread from start to end.
 */
package DormeTo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This class generates query for eloqua.
 */
public	class EloquaQueryBuilder	extends QueryBuilderBase{
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
    private static String CRITERIA_KEY = "Criteria";
    private static String BULK_CRITERIA_KEY = "BulkCriteria";
    private static String ORDER_BY_KEY = "EloquaOrderBy";
    private static String FIELDS_KEY = "fields";
    private static String EXPORT_TOKEN_KEY = "exportToken";
    /**
     * Per-thread flag, set once a comparison targets the exportToken column. If a binary condition
     * is written after that, appendCondition fails, so the token can only be the whole filter.
     */
    static final ThreadLocal<Boolean> exportTokenFiltered = ThreadLocal.withInitial(() -> false);

	@Override
	public String getValue(String s, QueryContext context) throws ActionException
	{
		List<TokenResponse> columns = context.columns;

		// Both keys produce a filter. BulkCriteria switches to the bulk form, which uses spaced
		// AND/OR, quoted column statements and allows OR.
		if (s.equalsIgnoreCase(CRITERIA_KEY) ||s.equalsIgnoreCase(BULK_CRITERIA_KEY))
		{
			// Cleared here because the flag keeps its value from the previous filter built on this
			// thread.
			exportTokenFiltered.set(false);
			boolean isBulkApi = s.equalsIgnoreCase(BULK_CRITERIA_KEY);
			
			StringBuilder builder = new StringBuilder();
			// With no query, no select or no column metadata, the filter is empty rather than an
			// error.
			Condition where = context.query == null || context.query.getSelect() == null || columns == null ? null : columnsOnly(context.query.getSelect().where, context);
			if(where != null)
			{
				 appendCondition(where, builder, context.parameters,columns, context.query.getSelect().columns, isBulkApi);
			}

			String result = builder.toString();
			// appendCondition wraps the outermost clause in parentheses, which are stripped here.
			// "(Id=5)" becomes "Id=5", and "((A=1)AND(B=2))" becomes "(A=1)AND(B=2)". An empty
			// builder stays "".
			if(result.length() > 2)
			{
				result = result.substring(1,result.length() -1);
			}

			return result;
        } 
		else if (s.equals("dateTimeColumns"))
        {
            // Collects the names of columns whose datatype, or SystemDataType when none is given,
            // is exactly "datetime". The internal column name is preferred, so two such columns
            // give something like "CreatedAt;UpdatedAt".
            StringBuffer dateTimeColumns = new StringBuffer();
            if(columns != null)
	            for(int i = 0; i < columns.size(); i++)
	            {
	                TokenResponse input = columns.get(i);
	                String dataType = input.getParameter("datatype");
	                if(dataType == null)
	                    dataType = input.getParameter("SystemDataType");
	                if(!StringUtil.isEmpty(dataType) && dataType.equals("datetime"))
	                {
	                    String name = input.getParameter("internalcolumnname");
	                    if(StringUtil.isEmpty(name))
	                        name = input.getParameter("columnname");
	                    dateTimeColumns.append(name);
	                    dateTimeColumns.append(";");
	                }
	            }

            // Drops the trailing ";" left by the loop.
            if(dateTimeColumns.length() > 0)
                dateTimeColumns.setLength(dateTimeColumns.length() - 1);
            return dateTimeColumns.toString();
        }
		else if ( StringUtil.equalsIgnoreCase(s, ORDER_BY_KEY )) {
            StringBuilder orderBy = new StringBuilder();
            if(context.query != null)
            {
	            // Queries with any join are rejected before ordering is built.
	            if(context.query.getSelect() != null && context.query.getSelect().joins.size() > 0)
	                throw Messages.createException("SqlParser", "The keyword '{0}' is not supported.", new Object[] {
	                    "JOIN"
	                });
	            if(context.query.orderInfo != null && context.query.orderInfo.items != null)
	                for(OrderByItem item : context.query.orderInfo.items)
	                {
	                    // Columns that resolve to "" are skipped. The rest are joined as, for
	                    // example, "Name ASC, Id DESC".
	                    String name = context.query.orderInfo.resolveColumn(context.query.getSelect().table, item.column);
                    	
                    	if(name.equals(""))
                    		continue;
	                    if(orderBy.length() > 0)
	                        orderBy.append(", ");
	                    orderBy.append(name);
	                    orderBy.append(" " + (item.direction == SortOrder.Asc ? "ASC" : "DESC"));
	                }
            }

            return orderBy.toString();
        } else if (StringUtil.equalsIgnoreCase(s, FIELDS_KEY)) {
            // Joins the external name of each selected column with ";", in select order.
            StringBuilder selectFields = new StringBuilder();
            if(context.query != null)
            if(context.query.getSelect() != null && context.query.getSelect().columns != null){
                for(ColumnExpression col : context.query.getSelect().columns)
                {
                    if(selectFields.length() > 0)
                        selectFields.append(";");
                    selectFields.append(col.externalName);
                }

            }
            return selectFields.toString();
        } else if(StringUtil.equalsIgnoreCase(s, EXPORT_TOKEN_KEY)) {
            // Returns the exportToken option's value as text. It gives "" when the option exists
            // with no value, and null when there are no parameters or no such option.
            if(context.parameters != null){
                Option option = ConnectionStringParser.findByName(context.parameters,EXPORT_TOKEN_KEY);
                if(option != null)
                    return option.value == null ? "" : StringUtil.stringValue(option.value);
            }
            return null;
        } else if(StringUtil.equalsIgnoreCase(s, "primaryKey")) {
			// Returns the columnname of the first column whose IsKey is "true" (any case), or ""
			// when none is.
			if(columns != null && columns.size() >0)
				for(int i = 0; i<columns.size(); i++)
				{
					TokenResponse input = columns.get(i);
					if(!StringUtil.equalsIgnoreCase(input.getParameter("IsKey"), "true"))
						continue;

					return input.getParameter("columnname");

				}
			return "";
		} else
            return super.getValue(s, context);
	}
	
	/**
	 * The condition less its comparisons on the script's inputs that are not columns (Table of
	 * sys_data): those go to the script and hold, as in the statement's row filter. ExportToken stays,
	 * so that it is refused beside other filters. Null when nothing is left.
	 */
	private static Condition columnsOnly(Condition c, QueryContext context)
	{
		// A comparison is dropped only when its name is not a column but is an input. exportToken
		// is kept even then.
		if(c instanceof Comparison)
		{
			String name = ((Comparison) c).column.name;
			return EloquaStatement.find(context.columns, name) == null && EloquaStatement.find(context.inputs, name) != null
					&& !name.equalsIgnoreCase(EXPORT_TOKEN_KEY) ? null : c;
		}
		// Null passes through; anything else that is not a Comparison is cast to BinaryCondition
		// below.
		if(c == null)
			return null;
		BinaryCondition b = (BinaryCondition) c;
		Condition left = columnsOnly(b.left, context), right = columnsOnly(b.right, context);
		// Under OR, keeping one side alone would let through rows the dropped side was meant to
		// decide, so the whole OR goes. Under AND, the surviving side stands alone. With X an
		// input only, "A=1 AND X=2" leaves "A=1", while "A=1 OR X=2" leaves nothing.
		if(left == null || right == null)
			return b.operator == BinaryCondition.Operator.Or ? null : left == null ? right : left;
		return new BinaryCondition(left, b.operator, right);
	}

	/**
	 * Writes a condition tree into filter. Each comparison becomes "(column OP value)" and each
	 * binary node "(left OP right)". Every node that is not a BinaryCondition is cast to
	 * Comparison.
	 */
	public static void appendCondition(Condition c, StringBuilder filter, List<Option> parameters, List<TokenResponse> columns, List<ColumnExpression> localToExternalColumns, boolean isBulkApi) throws ActionException
	{
		if(!(c instanceof BinaryCondition))
		{
			
			Comparison sqlComparison = (Comparison) c;

			String cmp = sqlComparison.operator;
			// Only the six plain comparison operators pass. Anything else, such as LIKE, throws
			// before this clause is written.
			if(!cmp.equals("=") && !cmp.equals("!=") && !cmp.equals(">") && !cmp.equals("<") && !cmp.equals(">=") && !cmp.equals("<="))
			{
				throw Messages.createException("EloquaQueryItem", "The operator {0} is not supported for filtering.", new Object[] {
				    cmp
				});
			}
			
			String columnName = sqlComparison.column.name;
			// Replaces the query's local column name with its external name. The loop does not
			// stop at a match, so with several matches the last one wins.
			for(ColumnExpression expr : localToExternalColumns)
            {
            	if(expr.localName.equals(columnName))
            		columnName = expr.externalName;
            }
			
			// Recorded so that an enclosing AND/OR node can reject filtering on the token.
			if(columnName.equalsIgnoreCase("exportToken"))
    			exportTokenFiltered.set(true);
			
			// The type stays "string" when no column metadata matches the name.
			String type = "string";
			for(TokenResponse token :columns)
			{
				if(token.getParameter("ColumnName") != null && Strings.equalsIgnoreCase(token.getParameter("ColumnName"), columnName))
        		{
					type = token.getParameter("datatype");
                    if(type == null)
                        type = token.getParameter("SystemDataType");
                    
        			// The REST form may rename the column through selectcolumnname. The bulk form
        			// replaces it with the column's statement or other:statement, quoted by
        			// quoteValue, and a column with neither throws.
        			if(!isBulkApi)
        			{
        				if(!StringUtil.isEmpty(token.getParameter("selectcolumnname")))
            				columnName = token.getParameter("selectcolumnname");
        			}
        			else
        			{
        				String filterCriteria = null;
        				if(!StringUtil.isEmpty(token.getParameter("statement")))
        				{
        					filterCriteria = token.getParameter("statement");
        				}
        				else if(StringUtil.isEmpty(token.getParameter("other:statement")))
        				{
        					throw Messages.createException("Export data", "The column {0} is not supported when using Bulk API.", new Object[] {
    						    columnName
    						});
        				}
        				else
        				{
        					filterCriteria = token.getParameter("other:statement");
        				}
        				
    					columnName = quoteValue(filterCriteria);
        			}
        			
        			break;
        		}
			}
		

			// Uses the column's declared type, not the literal, so "=" on a datetime column fails
			// even with a text value.
			if(type.equals("datetime") && cmp.equals("="))
                throw Messages.createException("EloquaQueryItem", "The \"=\" operator cannot be used with datetime columns in the WHERE clause. However, the \"<\", \">\", \">=\", and \"<=\" operators can be used to filter on datetime columns.", new Object[0]);
            filter.append("(").append(columnName);
            filter.append(cmp.toUpperCase());
            Token cv = sqlComparison.value;
            
            // A variable value is replaced by the named parameter's value when that is set.
            // Otherwise the variable's own text is written as it stands.
            if(sqlComparison.value.isVariable() && parameters != null)
            {
                Option element = ConnectionStringParser.findByName(parameters, sqlComparison.value.text);
                if(element != null && element.value != null)
                {
                    ValueType valueType = ValueType.Str;
                    // A substituted parameter is treated as text for "string" and "datetime"
                    // columns and as a number for every other type.
                    if(!type.equals("string") && !type.equals("datetime"))
                        valueType = ValueType.Number;
                    cv = new Token(element.value.toString(), valueType);
                }
            }
            if(cv.isVariable())
                filter.append(cv.text);
            else{
            	
                filter.append(SqlFormatter.formatLiteral(cv));
            }
            filter.append(")");
		}
		else{
			BinaryCondition cn = (BinaryCondition) c;
			filter.append("(");
			appendCondition(cn.left, filter, parameters, columns,localToExternalColumns,isBulkApi);
			
			// REST filters join clauses with a bare "AND" and refuse OR; the bulk form writes "
			// AND " or " OR ". Any other operator writes nothing between the two sides.
			switch(cn.operator){
		    case And:
		    	if(isBulkApi)
		    		filter.append(" AND ");
		    	else
		    		filter.append("AND");
		        break;
    
		    case Or:
    
		    if(isBulkApi)
		        filter.append(" OR ");
		    else    
	    		throw Messages.createException("EloquaQueryItem", "The Or operator is not supported for Eloqua.", new Object[0]);
		    break;

		    default:
		        break;
			}
	
			appendCondition(cn.right, filter, parameters, columns,localToExternalColumns,isBulkApi);
			
			// Checked after both sides are written, so a token comparison anywhere under a binary
			// node fails, for example "exportToken='t' AND Id=1".
			if(exportTokenFiltered.get())
				throw Messages.createException("BulkExport", "Bulk export failed: {0}", new Object[] {"The filter must be specified when the export definition is created, not when it used to retrieve data."});
			
			filter.append(")");
		}
	}

	/**
	 * Wraps value in single quotes and doubles each single quote and backslash, so O'Brien becomes
	 * 'O''Brien'.
	 */
	private static String quoteValue(String value)
	{
		StringBuilder builder = new StringBuilder("'");
		for(int i = 0; i < value.length(); ++i)
		{
			char c = value.charAt(i);
		    if (c == '\\')
		        builder.append('\\');
		    else if (c=='\'')
		        builder.append('\'');
		    builder.append(c);
		}
		builder.append("'");
		return builder.toString();
	}
}
