package DormeTo;

/**
 * Receives events for parsed content.
 */
public interface ContentListener
{
	/**
	 * Raw content bytes. Text, errors and element boundaries arrive through the methods below.
	 */
	void onBytes(byte[] bytes);

	void onText(String data);

	void onError(int code, String description);

	void onStart(String tagName);

	void onEnd(String tagName);
}
