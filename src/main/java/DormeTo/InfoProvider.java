/*
 * Implementers that don't override getInfo return no documentation text.
 */
package DormeTo;

/** A formatter or function that documents itself as an rsb:info block. */
public interface InfoProvider {
	default String getInfo() {
		return "";
	}
}
