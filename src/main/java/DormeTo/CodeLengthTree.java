/*
 * buildTree also builds the codes right after the tree, in that order, so no separate call is
 * needed.
 */
package DormeTo;

/** The code for the code lengths of a dynamic block header; its codes are ready after buildTree. */
class CodeLengthTree extends HuffmanTree {
	public CodeLengthTree(int numSymbols, int maxBits) {
		super(numSymbols, maxBits);
	}

	@Override
	public void buildTree() {
		super.buildTree();
		buildCodes();
	}
}
