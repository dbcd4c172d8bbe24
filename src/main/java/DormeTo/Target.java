package DormeTo;

/** Receives what an Adapter reports: data blocks, names and events. */
public interface Target {
	void handleBytes(byte[] data, String first, String second, String third, boolean[] flags);

	void handleName(String name);

	void handleEvent(AsnException error, Object source, Object value);
}
