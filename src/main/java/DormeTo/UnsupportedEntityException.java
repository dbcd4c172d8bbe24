package DormeTo;

public class UnsupportedEntityException extends ActionException {
	public UnsupportedEntityException(String message) {
		super("Entity", message);
	}
}
