/*
 * Pairs a block with the offset where a record's fields start.
 */
package DormeTo;

/** A record at an offset of a memory block, or on its own when memory is null. */
class MemoryStruct {
    MemoryBlock memory;
    int offset;

    MemoryStruct() {
    }

    MemoryStruct(MemoryBlock memory, int offset) {
        this.memory = memory;
        this.offset = offset;
    }
}
