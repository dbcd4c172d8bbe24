/*
 * Abstract Adapter base that only passes target and owner on to Adapter.
 */
package DormeTo;

/** An Adapter that the owner calls directly. */
abstract class DirectAdapter extends Adapter {
	protected DirectAdapter(Target target, Object owner) {
		super(target, owner);
	}
}
