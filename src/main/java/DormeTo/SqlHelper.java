package DormeTo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides common database methods
 */

public class SqlHelper
{

  /**
   * Only static helpers; no instances.
   */
  private SqlHelper()
  {
    // Prevent instantiation
  }


  /**
   * Creates a database object
   * @return Database object
   */
  public static Database open( String name, String connection, ConnectionConfig options ) throws Exception
  {
    return new Database( name, connection, options );
  }


  /**
   * Retrieves table names from the connection
   * @param connection
   * @return array with table names
   */
  public static String[] listTables( Connection connection ) throws SQLException
  {
    ResultSet tables = null;
    List<String> tableNames = new ArrayList<String>();
    try
    {
      DatabaseMetaData meta = connection.getMetaData();
      // Null catalog, schema, name pattern and types return every table the driver reports. Rows
      // with a null or empty name are skipped.
      tables = meta.getTables( null, null, null, null );
      while ( tables.next() )
      {
        String name = tables.getString( "TABLE_NAME" );
        if ( name != null && name.length() > 0 )
        {
          tableNames.add( name );
        }
      }
    }
    finally
    {
      // The result set is closed even when reading fails; the connection stays open.
      if ( tables != null )
      {
        tables.close();
      }
    }
    return tableNames.toArray( new String[tableNames.size()] );
  }


  /**
   * Determines if a table exists
   * @param db
   * @param table name of the table
   * @return true if table exists
   */
  public static boolean tableExists( Database db, String table ) throws SQLException
  {
    // Connects on demand, as every executing helper here does.
    if ( db.isClosed() )
    {
      db.connect();
    }
    String[] tables = db.getTableNames();
    for ( String name : tables )
    {
      // Case-insensitive, so "Orders" matches "ORDERS".
      if ( name.equalsIgnoreCase( table ) )
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Builds a SELECT * query with quoted table name
   * @param db
   * @param table
   * @param where
   * @return string
   */
  public static String buildSelect( Database db, String table, String where )
  {
    String sql = "SELECT * FROM " + db.quoteIdentifier( table );
    // The where text is appended as given, without quoting; null or "" adds no WHERE clause.
    if ( where != null && !where.equals( "" ) )
    {
      sql += " WHERE " + where;
    }
    return sql;
  }


  /**
   * Drops table if it exists.
   * @param db
   * @param table
   */
  public static void dropTable( Database db, String table ) throws SQLException
  {
    if ( db.isClosed() )
    {
      db.connect();
    }
    // Dropping a missing table does nothing instead of failing.
    if ( !tableExists( db, table ) )
    {
      return;
    }
    db.prepare( "DROP TABLE " + db.quoteIdentifier( table ), false );
    db.execute();
  }


  /**
   * Executes a SQL statement
   * @param db
   * @param stmt
   */
  public static void executeSql( Database db, String stmt ) throws SQLException
  {
    if ( db.isClosed() )
    {
      db.connect();
    }
    db.prepare( stmt, false );
    db.execute();
  }


  /**
   * Executes a SQL statement with parameters
   * @param db
   * @param stmt
   * @param data
   */
  public static void executeBatch( Database db, String stmt, Vector data ) throws SQLException
  {
    if ( db.isClosed() )
    {
      db.connect();
    }
    // All elements bind in order as parameters of one statement, so stmt needs data.size()
    // placeholders. It runs once.
    db.prepare( stmt, false );
    for ( int i = 0; i < data.size(); i++ )
    {
      db.addParameter( Types.VARCHAR, data.get( i ) );
    }
    db.execute();
  }


  /**
   * Disconnects db
   * @param db
   */
  public static void closeQuietly( Database db )
  {
    // A null db is ignored and any disconnect error is swallowed.
    try
    {
      if ( db != null )
      {
        db.disconnect();
      }
    }
    catch ( Exception e )
    {
      // ignore
    }
  }


  /**
   * Turn off SQLite features for speed
   * @param db
   */
  public static void applySqliteOptions( Database db ) throws SQLException
  {
    if ( db != null && db.getDriver().toLowerCase().equals( "org.sqlite.JDBC".toLowerCase() ) )
    {
      executeSql( db, "PRAGMA journal_mode = OFF;" );
      executeSql( db, "PRAGMA synchronous = OFF;" );
      executeSql( db, "PRAGMA auto_vacuum = 1;" );
      executeSql( db, "PRAGMA count_changes = 0;" );
    }
  }


  /**
   * Creates a table from a Vector of column names
   * @param db
   * @param cols
   * @param table name
   */
  public static void createTable( Database db, Vector cols, String table ) throws SQLException
  {
    // Null or empty cols create nothing. Columns get no types: ["a","b"] gives CREATE TABLE t
    // (a,b), each name quoted.
    if ( cols == null || cols.size() <= 0 )
    {
      return;
    }
    StringBuffer sql = new StringBuffer();
    sql.append( "CREATE TABLE " + db.quoteIdentifier( table ) + " (" );
    for ( int i = 0; i < cols.size(); i++ )
    {
      String col = ( String ) cols.get( i );
      if ( i > 0 )
      {
        sql.append( "," );
      }
      sql.append( db.quoteIdentifier( col ) );
    }
    sql.append( ")" );
    executeSql( db, sql.toString() );
  }


  /**
   * Builds an INSERT statement for a table
   * @param db
   * @param table name
   * @param columns
   * @return string
   */
  public static String buildInsert( Database db, String table, Vector columns )
  {
    // Returns null for no columns. Otherwise there is one placeholder per column, e.g. three
    // columns end in VALUES (?,?,?).
    if ( columns == null || columns.size() <= 0 )
    {
      return null;
    }
    StringBuffer query = new StringBuffer();
    query.append( "INSERT INTO " + db.quoteIdentifier( table ) + " (" );
    for ( int i = 0; i < columns.size(); i++ )
    {
      String col = ( String ) columns.get( i );
      if ( i > 0 )
      {
        query.append( "," );
      }
      query.append( db.quoteIdentifier( col ) );
    }
    query.append( ") VALUES (" );
    for ( int i = 0; i < columns.size(); i++ )
    {
      if ( i > 0 )
      {
        query.append( "," );
      }
      query.append( "?" );
    }
    query.append( ")" );
    return query.toString();
  }

}
