/*
 * Wraps an InternalConnection as a JDBC Connection and runs a runtime key check, using the
 * connection's "rtk" setting, before handing out any statement. After the check it clears the
 * connection's rtkCheckPending flag. ConnectionFactory builds the statements and
 * EloquaDatabaseMetaData builds the metadata; both receive this connection, so they reach the same
 * internal connection.
 */
package cdata.jdbc.eloqua;

import DormeTo.BaseConnection;
import DormeTo.ConnectionFactory;
import DormeTo.InternalConnection;
import DormeTo.LicenseChecker;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class EloquaConnection extends BaseConnection implements java.sql.Connection
{
  public EloquaConnection(InternalConnection conn)
  {
    super(conn);
  }

  /**
   * The options are validated before the key check, so a rejected combination throws without
   * touching rtkCheckPending.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    validateStatementOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    InternalConnection iconn = this.internalConnection;
    int[] rtkp_p = new int[1];
    String rtk = iconn.getSetting("rtk");
    // rtkp_p is a one-element out array whose content is not read here; rtkCheckPending is cleared
    // only if checkRuntimeKey returns without throwing.
    LicenseChecker.checkRuntimeKey(14, getClass(), rtk, rtkp_p);
    iconn.rtkCheckPending = false;
    return ConnectionFactory.createStatement(this);
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    return new EloquaDatabaseMetaData(this);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    InternalConnection iconn = this.internalConnection;
    int[] rtkp_p = new int[1];
    String rtk = iconn.getSetting("rtk");
    LicenseChecker.checkRuntimeKey(14, getClass(), rtk, rtkp_p);
    iconn.rtkCheckPending = false;
    
    // The SQL is logged at level 5 before the statement is created; prepareCall below repeats the
    // same check and logging.
    internalConnection.log("PrepareStatement: [" + sql + "]", 5);
    return ConnectionFactory.createPreparedStatement(sql, this);
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    InternalConnection iconn = this.internalConnection;
    int[] rtkp_p = new int[1];
    String rtk = iconn.getSetting("rtk");
    LicenseChecker.checkRuntimeKey(14, getClass(), rtk, rtkp_p);
    iconn.rtkCheckPending = false;
    
    internalConnection.log("PrepareCall: [" + sql + "]", 5);
    return ConnectionFactory.createCallableStatement(sql, this);
  }
}
