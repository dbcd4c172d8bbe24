/*
 * A subclass of BaseContext that adds no members of its own.
 */
package DormeTo;

public class ResetContext extends BaseContext
{

}
