/*
 * A condition node that joins two sub-conditions with And or Or, all set by the constructor.
 */
package DormeTo;

public class BinaryCondition extends Condition {
	public enum Operator {
		And, Or
	}

	public Condition left;
	public Condition right;
	public Operator operator;

	public BinaryCondition(Condition left, Operator operator, Condition right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
