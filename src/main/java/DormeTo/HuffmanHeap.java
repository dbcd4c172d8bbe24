/*
 * Keeps frequency-weighted nodes in an array-backed binary min-heap, where the children of slot i
 * sit at 2i+1 and 2i+2. The constructor turns the non-zero counts into nodes and heapifies them.
 * extractMin and insert then keep the lightest node at slot 0.
 */
package DormeTo;

class HuffmanHeap {
  HeapNode[] nodes;
  /**
   * Weight given to a missing child in siftDown, so such a child is never chosen while real
   * weights stay below it.
   */
  public static int infinity = 50000000;
  public int size = 0;

  /**
   * Only non-zero counts in freqs become nodes, each paired with its index in freqs. arraySize
   * must be at least the number of such nodes.
   */
  public HuffmanHeap(short[] freqs, int arraySize) throws ProtocolException {
    this.nodes = new HeapNode[arraySize];
    this.size = 0;
    for (int i = 0; i < freqs.length; i++) {
      if (freqs[i] != 0)
        nodes[this.size++] = new HeapNode(freqs[i], i);
    }
    // Fewer than two used symbols throw code 132.
    if (this.size < 2)
      throw new ProtocolException(132, "Trivial heap exception.");
    // Sifts each parent down, from the last one back to the root; with size 5 that is slot 1 and
    // then slot 0.
    for (int i = (this.size / 2) - 1; i >= 0; i--) {
      siftDown(i);
    }
  }

  private void siftDown(int index) {
    int v = index;
    int left = (2 * index + 1 < size) ? nodes[2 * index + 1].weight : infinity;
    int right = (2 * index + 2 < size) ? nodes[2 * index + 2].weight : infinity;
    if (left < nodes[index].weight) {
      v = 2 * index + 1;
    }
    // The right child is compared with the smaller of the node and its left child, so v ends at
    // the smallest of the three.
    if (right < nodes[v].weight) {
      v = 2 * index + 2;
    }
    if (v != index) {
      HeapNode t = nodes[index];
      nodes[index] = nodes[v];
      nodes[v] = t;
      siftDown(v);
    }
  }

  public HeapNode extractMin() throws ProtocolException {
    HeapNode n = null;
    if (this.size < 1) {
      throw new ProtocolException(199, "extract attempted of empty heap");
    }
    n = nodes[0];
    // The last node fills the root and sinks back to its place.
    nodes[0] = nodes[size - 1];
    size--;
    siftDown(0);
    return n;
  }

  public void insert(HeapNode n) throws ProtocolException {
    // Capacity is fixed at arraySize from construction.
    if (size == nodes.length) {
      throw new ProtocolException(199, "heap too large");
    }
    size++;
    int i;
    // Parents heavier than n move down into the hole, which climbs from the end. A parent of equal
    // weight stops the climb, so n settles below it. From slot 4 the next parent is slot 1.
    for (i = size - 1; (i > 0); i = (i - 1) / 2) {
      if ((nodes[(i - 1) / 2].weight <= n.weight))
        break;
      nodes[i] = nodes[(i - 1) / 2];
    }
    nodes[i] = n;
  }
}
