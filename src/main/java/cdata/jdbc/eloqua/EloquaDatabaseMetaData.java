/*
 * Gives fixed product name, product version and driver version answers for a connection's
 * metadata, and leaves every other metadata answer to BaseDatabaseMetaData. Each getMetaData call
 * on the connection builds a new instance.
 */
package cdata.jdbc.eloqua;

import DormeTo.BaseConnection;
import DormeTo.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class EloquaDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData
{
  public EloquaDatabaseMetaData(BaseConnection conn)
  {
    super(conn);
  }

  @Override
  public String getDatabaseProductName() throws SQLException
  {
    return "ExampleSoft JDBC Driver for Eloqua 2015";
  }
 
  @Override
  public String getDatabaseProductVersion() throws SQLException
  {
    return "15.0.5802";
  }


  @Override
  public int getDriverMajorVersion()
  {
    return 15;
  }

  @Override
  public int getDriverMinorVersion()
  {
    return 0;
  }
  @Override
  public String getDriverVersion() throws SQLException
  {
    return "15.0";
  }
}
