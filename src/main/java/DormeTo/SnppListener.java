package DormeTo;

/** Events of an SnppConnection. */
public interface SnppListener {
	void onConnectionStatus(String connectionEvent, int statusCode, String description);

	/** direction: 0 command sent, 1 reply received, 2 information. */
	void onReply(int direction, String text);

	void onStatusLine(int direction, String line);
}
