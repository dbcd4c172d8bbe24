/*
 * Adapts an Iterator to Enumeration by passing each call straight through, so enumerating advances
 * the iterator the caller handed in.
 */
package DormeTo;

import java.util.Iterator;

/** An ItemEnumerator over an Iterator. */
class IteratorEnumerator implements ItemEnumerator {
	private final Iterator iterator;

	IteratorEnumerator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		return iterator.next();
	}
}
