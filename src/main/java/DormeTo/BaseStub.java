/*
 * An empty subclass of ServiceBase that adds no members or behavior.
 */
package DormeTo;

public class BaseStub extends ServiceBase
{
}
