/*
 * Callbacks through which results are reported: named values, state changes, status messages,
 * warnings and errors as codes with text, progress, entries, properties, plain text, counts, and
 * raw data or blocks.
 */
package DormeTo;

public interface ResultListener
{
    public void onNamedValue(String name, int code, String value);
    public void onState(int state);
    public void onStatusMessage(int code, String message);
    public void onProgress(String name, int current, int total, boolean done);
    public void onEntry(int index, String name, String type, String owner, String group, String target, int size, int mode, String label);
    public void onWarning(int code, String message);
    public void onProperty(String name, String value);
    public void onError(int code, String message);
    public void onData(byte data[], String name, String type, String target, boolean flags[]);
    public void onText(String text);
    public void onCount(int count);
    /**
     * A block's offset is a long, so positions beyond the int range can be reported, while its
     * length is an int.
     */
    public void onBlock(int index, long offset, int length, byte data[], boolean last);
}
