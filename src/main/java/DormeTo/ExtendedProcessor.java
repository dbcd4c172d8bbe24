/*
 * An empty subclass of AbsolutePathFunction that inherits all of its behavior.
 */
package DormeTo;

public class ExtendedProcessor extends AbsolutePathFunction 
{
}
