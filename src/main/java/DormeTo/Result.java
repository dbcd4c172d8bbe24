/*
 * Carries a single untyped, mutable value field and has no behaviour.
 */
package DormeTo;

/** The value a ValueHandler resolves to on a page. */
class Result {
	public Object value;
}
