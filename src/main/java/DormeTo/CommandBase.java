/*
 * Declares only execute, and subclasses report failure by throwing ActionException.
 */
package DormeTo;

/** A command: runs on an ActionContext, reading its inputs and emitting output rows. */
public abstract class CommandBase {
	public abstract void execute(ActionContext actionContext) throws ActionException;
}
