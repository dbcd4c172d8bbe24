/*
 * A command that runs a stored procedure. getHelpText describes its inputs and outputs as rsb:info
 * markup. execute hands the action context and its connection input to StoredProcedureRunner.
 */
package DormeTo;

public class StoredProcedureCommand extends CommandBase implements Describable 
{

	public String getHelpText() {
		return "<rsb:info desc='Execute a stored procedure.'>" +
		"<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
    	"<input name='param:*' desc='The parameters for the Query. It is not recommended to use this style of input for Java editions.'/> \r\n" +
    	"<input name='paramname#'  desc='The name of the parameter.'/> \r\n" +
    	"<input name='paramvalue#' desc='The value of the parameter.'/> \r\n" +
    	"<input name='paramtype#'  desc='The type of the parameter.'/>" +
    	"<input name='procedure' desc='The name of the procedure to be executed.' req='true'/>"+
    	"<output name='*' desc='The results returned by the stored procedure.'/>"+    			
    	"</rsb:info>";
	}
    
	public void execute
    (
        ActionContext actionContext
    )
    throws ActionException
    {
        // Only the connection input is read here; the procedure name and parameters stay in the
        // context that is passed to the runner.
        StoredProcedureRunner.run(this, actionContext, actionContext.getInput("connection"));
    }    	
}
