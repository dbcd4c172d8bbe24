/*
 * Callback a transfer uses to report how far it has got, as a percentage.
 */
package DormeTo;

/** Receives the progress of a transfer, in percent. */
public interface ProgressListener {
	void onProgress(int percent);
}
