package DormeTo;

/** A WHERE condition: a Comparison, or a BinaryCondition joining two conditions. */
public abstract class Condition {
}
