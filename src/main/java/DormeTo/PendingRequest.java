/*
 * Pairs a message id with a volatile done flag, so a write on one thread is seen by readers on
 * others.
 */
package DormeTo;

/** A request waiting for its response; the response handler sets done. */
class PendingRequest {
	int messageId;
	volatile boolean done;

	PendingRequest(int messageId) {
		this.messageId = messageId;
	}
}
