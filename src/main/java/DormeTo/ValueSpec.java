package DormeTo;

/** The type of a NamedValue's value. */
class ValueSpec {
}
