package DormeTo;

/** An attribute attached to a FieldDescriptor's field. */
class AttributeInfo {
}
