package DormeTo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs the procedure named by the "procedure" input through the driver, on a connection opened
 * from the connection string, as EXEC procedure @name=? with the paramname#/paramvalue# inputs,
 * and emits each result row into the context.
 */
class StoredProcedureRunner {
	static void run(CommandBase command, ActionContext context, String connection) throws ActionException {
		StringBuilder sql = new StringBuilder("EXEC ").append(context.getInput("procedure"));
		int count = context.getParamCount("paramname");
		for (int i = 0; i < count; i++)
			sql.append(i == 0 ? " @" : ", @").append(context.getParam("paramname", i)).append("=?");
		try (Connection conn = DriverManager.getConnection("jdbc:eloqua:" + connection);
				PreparedStatement st = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < count; i++)
				st.setString(i + 1, context.getParam("paramvalue", i));
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					for (int c = 1; c <= md.getColumnCount(); c++)
						context.setValue(md.getColumnLabel(c), rs.getString(c));
					context.flushRow();
				}
			}
		} catch (Exception e) {
			throw new ActionException("storedprocedure", ExceptionUtil.messageOf(e));
		}
	}
}
