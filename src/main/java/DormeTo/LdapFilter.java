/*
 * Parses the filter by recursive descent over one cursor, pos, which only moves forward. filter
 * reads a parenthesised filter, item reads one comparison, and word and value read text up to stop
 * characters. Each returns a finished BER element, so child filters are simply concatenated into
 * their parent. A second encode starts where the first stopped.
 */
package DormeTo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns an RFC 4515 search filter (as bytes) into its BER Filter (RFC 4511 4.5.1): and, or, not,
 * =, ~=, &gt;=, &lt;=, present, substrings, extensible match and \XX escapes. An empty filter is
 * (objectClass=*).
 */
class LdapFilter {
	private final byte[] text;
	private int pos;

	LdapFilter(byte[] text, int start) {
		this.text = text;
		this.pos = start;
	}

	byte[] encode() throws ProtocolException {
		// 0x87 is the present-filter tag, whose content is the attribute name itself.
		if (pos >= text.length)
			return BerBuffer.encode(0x87, ByteUtil.toBytes("objectClass"));
		byte[] filter = filter();
		// Text left after the closing parenthesis is an error, as in "(a=1)x".
		if (pos != text.length)
			throw error();
		return filter;
	}

	private byte[] filter() throws ProtocolException {
		expect('(');
		byte[] result;
		int c = peek();
		if (c == '&' || c == '|') {
			pos++;
			BerBuffer list = new BerBuffer();
			// "&" and "|" take any number of children, including none, so "(&)" encodes an empty
			// and-set (0xA0); "|" gives 0xA1.
			while (peek() == '(')
				list.appendRaw(filter());
			list.wrap(c == '&' ? 0xA0 : 0xA1);
			result = list.toByteArray();
		} else if (c == '!') {
			pos++;
			// "!" takes exactly one child filter (0xA2).
			result = BerBuffer.encode(0xA2, filter());
		} else {
			result = item();
		}
		expect(')');
		return result;
	}

	private byte[] item() throws ProtocolException {
		// The attribute runs to the first operator or special byte. It may be empty, which only an
		// extensible match accepts.
		byte[] attr = word("=~<>:()*\\");
		int c = peek();
		if (c == ':')
			return extensible(attr);
		int tag = 0xA3;
		// "~=", ">=" and "<=" map to approxMatch 0xA8, greaterOrEqual 0xA5 and lessOrEqual 0xA6. A
		// lone ">" fails at the expect('=') that follows.
		if (c == '~' || c == '>' || c == '<') {
			tag = c == '~' ? 0xA8 : c == '>' ? 0xA5 : 0xA6;
			pos++;
		}
		expect('=');
		if (attr.length == 0)
			throw error();
		BerBuffer b = new BerBuffer();
		b.writeOctets(attr);
		if (tag != 0xA3) {
			b.writeOctets(value(false));
			b.wrap(tag);
			return b.toByteArray();
		}
		List<byte[]> parts = new ArrayList<byte[]>();
		// Only a literal "*" splits the value. An escaped \2a becomes a byte inside a part,
		// because value consumes the escape before the loop checks for "*".
		parts.add(value(true));
		while (peek() == '*') {
			pos++;
			parts.add(value(true));
		}
		// No "*" means equality (0xA3), and its value may be empty.
		if (parts.size() == 1) {
			b.writeOctets(parts.get(0));
			b.wrap(0xA3);
			return b.toByteArray();
		}
		// A value of exactly "*" gives two empty parts and becomes a present filter.
		if (parts.size() == 2 && parts.get(0).length == 0 && parts.get(1).length == 0)
			return BerBuffer.encode(0x87, attr);
		BerBuffer subs = new BerBuffer();
		// "a*b*c" gives initial a (0x80), any b (0x81) and final c (0x82). Empty parts are
		// dropped, so "*b*" gives only any b.
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).length > 0)
				subs.writeOctets(parts.get(i), i == 0 ? 0x80 : i == parts.size() - 1 ? 0x82 : 0x81);
		}
		subs.wrapSequence();
		b.writeElement(subs);
		b.wrap(0xA4);
		return b.toByteArray();
	}

	/** attr[:dn][:rule]:=value or [:dn]:rule:=value */
	private byte[] extensible(byte[] attr) throws ProtocolException {
		boolean dn = false;
		boolean assigned = false;
		byte[] rule = null;
		// Reads ":word" segments until ":=". For "cn:dn:caseMatch:=x" this gives dn true, rule
		// caseMatch, type cn and value x. "dn" counts as the flag only before a rule is read.
		while (!assigned && peek() == ':') {
			pos++;
			if (peek() == '=') {
				pos++;
				assigned = true;
			} else {
				byte[] w = word("=:()");
				if (!dn && rule == null && "dn".equalsIgnoreCase(ByteUtil.toText(w)))
					dn = true;
				else if (rule == null && w.length > 0)
					rule = w;
				else
					throw error();
			}
		}
		// ":=" is required, and so is at least a type or a rule.
		if (!assigned || (attr.length == 0 && rule == null))
			throw error();
		// Fields go in tag order: rule 0x81, type 0x82, value 0x83 and dnAttributes 0x84, each
		// written only when present except the value.
		BerBuffer m = new BerBuffer();
		if (rule != null)
			m.writeOctets(rule, 0x81);
		if (attr.length > 0)
			m.writeOctets(attr, 0x82);
		m.writeOctets(value(false), 0x83);
		if (dn)
			m.writeBoolean(true, 0x84);
		m.wrap(0xA9);
		return m.toByteArray();
	}

	private byte[] word(String stops) {
		int start = pos;
		// Bytes are compared unsigned, so bytes of 0x80 and above never match a stop character.
		while (pos < text.length && stops.indexOf(text[pos] & 0xFF) < 0)
			pos++;
		return Arrays.copyOfRange(text, start, pos);
	}

	private byte[] value(boolean stopAtStar) throws ProtocolException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The value ends at ")" or, in substring mode, at "*"; neither is consumed. Running out of
		// text is an error.
		for (int c; (c = peek()) != ')' && !(stopAtStar && c == '*'); pos++) {
			if (c < 0)
				throw error();
			if (c == '\\') {
				// The escape needs two hex digits inside the text. "\4a" writes 4*16+10 = 74, and
				// pos += 2 with the loop's pos++ skips all three characters.
				int high = pos + 2 < text.length ? Character.digit(text[pos + 1], 16) : -1;
				int low = high < 0 ? -1 : Character.digit(text[pos + 2], 16);
				if (low < 0)
					throw error();
				out.write(high * 16 + low);
				pos += 2;
			} else {
				out.write(c);
			}
		}
		return out.toByteArray();
	}

	private int peek() {
		// Returns -1 at the end, so no comparison with a character succeeds there.
		return pos < text.length ? text[pos] & 0xFF : -1;
	}

	private void expect(char c) throws ProtocolException {
		if (peek() != c)
			throw error();
		pos++;
	}

	private ProtocolException error() {
		// The message gives the cursor position and the whole filter text.
		return new ProtocolException(336, "Bad search filter at position " + pos + ": "
				+ ByteUtil.toText(text));
	}
}
