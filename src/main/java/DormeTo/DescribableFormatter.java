/*
 * One-method contract: describe returns a text description of the implementer.
 */
package DormeTo;

public interface DescribableFormatter {
	String describe();
}
