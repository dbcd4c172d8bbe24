/*
 * Reports the visible columns of one table as rows in an action context. getTableColumns picks a
 * connection, either a new one opened from a file and closed afterwards or the one already held by
 * the context, then fetches either pseudo columns or the ordinary column schema. It hands each
 * column to addColumnInfo, which writes the column's fields into the context and flushes one row.
 * Every failure reaches the caller as an ActionException tagged gettablecolumns.
 */
package DormeTo;

import java.util.List;

public class ColumnMetadataReader
{
    public static void getTableColumns(DataProvider provider, ActionContext context, String fileName) throws ActionException
    {
        InternalConnection connection = null;
        boolean disconnect = false;
        Exception closeException = null;
        try
        {
            if (fileName != null && fileName.length() > 0)
            {
                // A non-empty file name gets its own connection, attached to the provider before
                // it is opened; disconnect marks it as owned here so the finally block closes it,
                // while a connection taken from the context is left open.
                connection = ConnectionManager.openFromFile(fileName);
                provider.attachConnection(connection);
                connection.open();
                disconnect = true;
            }
            else
            {
                connection = ConnectionManager.fromContext(context);
            }

            // The listpseudocolumns value switches the whole result between pseudo columns and the
            // full column schema; both paths read the table name from the context.
            boolean listPseudoColumns = ValueParser.toBoolean(context.getValue("listpseudocolumns"));
            List<TokenResponse> columns = null;
            if (listPseudoColumns)
            {
                columns = connection.getPseudoColumns(context.getValue("table"));
            }
            else
            {
                columns = connection.getColumns(context.getValue("table"), SchemaOptions.Format.ADO_NET_SCHEMA, true, true);
            }
            for (TokenResponse column : columns)
            {
                addColumnInfo(context, column);
            }
        }
        catch (Exception e)
        {
            // Only the message of the cause survives; its type and stack are not carried into the
            // ActionException.
            throw new ActionException("gettablecolumns", e.getMessage());
        }
        finally
        {
            try
            {
                if (disconnect && connection != null)
                    connection.close();
            }
            catch (Exception e)
            {
                closeException = e;
            }
        }
        // A close failure surfaces only when the body succeeded; if the body already threw, that
        // exception propagates and the close error is dropped.
        if (closeException != null)
            throw new ActionException("gettablecolumns", closeException.getMessage());
    }

    /**
     * Writes one column's fields into the context and emits them as a row with flushRow, so every
     * setValue must come before that call; a column whose IsHidden text is true in any case
     * produces no row.
     */
    private static void addColumnInfo(ActionContext context, TokenResponse column) throws ActionException
    {
        // Exclude hidden columns
        if (column.getString("IsHidden").toString().toLowerCase().equals("true"))
            return;
        context.setValue("type", column.getString("type"));
        context.setValue("columnname", column.getString("COLUMN_NAME").toString());
        context.setValue("datatype", column.getString("TYPE_NAME").toString());
        context.setValue("ordinal", column.getString("ORDINAL_POSITION").toString());
        context.setValue("iskey", column.getString("IsKey").toString());
        context.setValue("tablename", column.getString("TABLE_NAME").toString());
        context.setValue("columnsize", column.getString("COLUMN_SIZE").toString());
        // Only the exact text YES maps to true; "yes", "NO" or any other text gives false.
        context.setValue("isnullable", (column.getString("IS_NULLABLE").toString().equals("YES")) ? "true": "false");
        context.setValue("isreadonly", column.getString("IsReadOnly").toString());
        context.setValue("description", StringUtil.valueOrDefault(column.getString("REMARKS"), ""));
        context.setValue("scale", column.getString("NumericScale").toString());
        context.setValue("precision", column.getString("NumericPrecision").toString());
        context.setValue("info:required", column.getString("info:required"));
        // Each key matching other:* is copied under its own name, so a column can add extra fields
        // without changes here.
        String[] otherKeys = column.getMatchingKeys("other:*");
        for (int i = 0; i < otherKeys.length; i++)
        {
            context.setValue(otherKeys[i], column.getString(otherKeys[i]));
        }

        context.flushRow();
    }

}
