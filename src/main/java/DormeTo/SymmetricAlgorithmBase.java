package DormeTo;

public abstract class SymmetricAlgorithmBase extends SymmetricAlgorithm {
}
