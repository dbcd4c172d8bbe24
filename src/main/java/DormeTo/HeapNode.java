/*
 * A node's weight is the summed frequency of the leaves below it; buildTree links left and right.
 */
package DormeTo;

/** A HuffmanHeap entry: a symbol with its weight, or (symbol -1) an inner node over two others. */
class HeapNode {
	int weight;
	int symbol;
	HeapNode left;
	HeapNode right;

	public HeapNode(int weight, int symbol) {
		this.weight = weight;
		this.symbol = symbol;
	}
}
