package DormeTo;

/** The kind of a SQL token or literal. */
public enum ValueType {
	Identifier, Operator, Str, Number, Bool, Null, UnquotedStr
}
