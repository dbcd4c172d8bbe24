package DormeTo;

class StructPointer extends MemoryStruct {
    StructPointer(MemoryBlock memory, int offset) {
        super(memory, offset);
    }
}
