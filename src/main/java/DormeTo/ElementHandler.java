/*
 * Pair of callbacks, each taking a TextBuffer, one for an element's start and one for its end.
 */
package DormeTo;

interface ElementHandler {
	void handleStart(TextBuffer data);
	void handleEnd(TextBuffer data);
}
