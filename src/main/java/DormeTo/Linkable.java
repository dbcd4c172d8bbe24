package DormeTo;

/** A stage that can be linked into a chain of streams. */
interface Linkable {
}
