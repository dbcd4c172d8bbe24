package DormeTo;

/** An Adapter the owner reaches through a wrapper. */
abstract class WrappedAdapter extends Adapter {
	protected WrappedAdapter(Target target, Object owner) {
		super(target, owner);
	}
}
