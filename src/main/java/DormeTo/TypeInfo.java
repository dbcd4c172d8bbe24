package DormeTo;

/** The type of a FieldDescriptor's field. */
class TypeInfo {
}
