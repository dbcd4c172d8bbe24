package DormeTo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable buffer that holds bytes, so binary data passes through unchanged. Text goes in and
 * out as UTF-8; length() is the byte count.
 */
public class TextBuffer {
	private byte[] data = new byte[64];
	private int count = 0;

	public TextBuffer() {
	}

	public TextBuffer(String text) {
		setText(text);
	}

	public void setText(String text) {
		count = 0;
		append(text);
	}

	public String getText() {
		return new String(data, 0, count, StandardCharsets.UTF_8);
	}

	public String text() {
		return getText();
	}

	public void append(String text) {
		byte[] b = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
		appendBytes(b, b.length);
	}

	public void append(int value) {
		append(Integer.toString(value));
	}

	public void appendInt(int value) {
		append(value);
	}

	/** Appends the first count characters of text (all of it when shorter). */
	public void appendChars(String text, int count) {
		append(text.substring(0, Math.min(count, text.length())));
	}

	public int length() {
		return count;
	}

	public void clear() {
		count = 0;
	}

	public void trim() {
		int start = 0;
		while (start < count && (data[start] & 0xFF) <= ' ')
			start++;
		int end = count;
		while (end > start && (data[end - 1] & 0xFF) <= ' ')
			end--;
		System.arraycopy(data, start, data, 0, end - start);
		count = end - start;
	}

	/** Exactly length() bytes. */
	public byte[] getBytes() {
		return Arrays.copyOf(data, count);
	}

	public void setBytes(byte[] b, int len) {
		count = 0;
		appendBytes(b, len);
	}

	public void appendBytes(byte[] b, int len) {
		if (count + len > data.length)
			data = Arrays.copyOf(data, Math.max(count + len, data.length * 2));
		System.arraycopy(b, 0, data, count, len);
		count += len;
	}

	/** Takes over the other buffer's contents. */
	public void replaceWith(TextBuffer other) {
		setBytes(other.data, other.count);
	}

	/** Plain equality with the text (no pattern). */
	public boolean matches(String text) {
		return getText().equals(text);
	}

	@Override
	public String toString() {
		return getText();
	}
}
