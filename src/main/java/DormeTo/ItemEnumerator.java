package DormeTo;

import java.util.Enumeration;

/** Enumerates the items of a collection. */
public interface ItemEnumerator extends Enumeration {
}
