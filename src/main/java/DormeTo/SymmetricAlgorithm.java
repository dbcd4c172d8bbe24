package DormeTo;

public abstract class SymmetricAlgorithm {
}
