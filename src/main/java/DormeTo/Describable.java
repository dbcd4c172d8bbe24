/*
 * Contract for ops; an op that does not override execute fails when run, with an ActionException
 * named after its class.
 */
package DormeTo;

/** An op: runs on a context whose input it reads and whose output rows it emits. */
public interface Describable {
	default void execute(RequestContext context) throws ActionException {
		throw new ActionException(getClass().getSimpleName(), "This operation cannot be run.");
	}
}
