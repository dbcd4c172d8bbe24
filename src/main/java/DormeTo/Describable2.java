package DormeTo;

/** A formatter or function that documents itself as an rsb:info block. */
public interface Describable2 {
	default String getInfo() {
		return "";
	}
}
