/*
 * Holds a byte payload tagged with a type, a kind and a flag. init sets type and flag and swaps in
 * a zero-filled array of the given length, but leaves kind as it was. toString refills one shared
 * TextBuffer, giving for example "type 3, kind 0, length 16".
 */
package DormeTo;

/** A record of a type and kind holding some bytes; toString writes its header into buffer. */
class FormattedRecord {
    int type;
    int kind;
    boolean flag;
    byte[] bytes = new byte[0];
    TextBuffer buffer = new TextBuffer();

    void init(int type, int length, boolean flag) {
        this.type = type;
        this.flag = flag;
        bytes = new byte[length];
    }

    byte[] getBytes() {
        return bytes;
    }

    int getLength() {
        return bytes.length;
    }

    @Override
    public String toString() {
        buffer.setText("type " + type + ", kind " + kind + ", length " + getLength());
        return buffer.getText();
    }
}
