/*
 * Encodes and decodes an algorithm identifier as DER, keeping the object identifier as dotted text
 * and any parameters as raw bytes.
 */
package DormeTo;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }; with tag 6 the bare OBJECT
 * IDENTIFIER (a SafeBag's bag id).
 */
class AlgorithmIdentifier extends AsnElement2 {
    String oid = "";
    /** The parameters element as encoded, or null when there is none. */
    byte[] parameters;

    public AlgorithmIdentifier() {
        tag = 0x30;
    }

    @Override
    public void encode(Encoder enc) throws AsnException {
        // Built in a separate Encoder so that wrap encloses only this element's bytes.
        Encoder e = new Encoder();
        e.writeElement(encodeOid(oid), 6);
        if (parameters != null)
            e.append(parameters);
        if (tag != 6)
            e.wrap(tag);
        enc.append(e.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int off) {
        // Only the content is read, from off up to end as decode set it.
        Packet p = new Packet(Arrays.copyOfRange(buf, off, end));
        if (tag == 6) {
            oid = decodeOid(p.toByteArray());
            return endParse(buf, end);
        }
        oid = decodeOid(p.readElement());
        // An identifier with nothing after the OID leaves parameters null, so encode writes none.
        parameters = p.atEnd() ? null : p.readEncoded();
        return endParse(buf, end);
    }

    static byte[] encodeOid(String oid) {
        String[] arcs = oid.split("\\.");
        Packet p = new Packet();
        // Arc 0 is folded into arc 1, so the loop starts at 1: for 1.2.840, 40*1+2 = 42 gives
        // 0x2A, and 840 gives 0x86 0x48 (high group 6 with the continuation bit, then 840 & 0x7F =
        // 0x48).
        for (int i = 1; i < arcs.length; i++) {
            BigInteger v = new BigInteger(arcs[i]);
            if (i == 1)
                v = v.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
            for (int k = (v.bitLength() + 6) / 7 - 1; k > 0; k--)
                p.writeByte(0x80 | v.shiftRight(7 * k).intValue() & 0x7F);
            p.writeByte(v.intValue() & 0x7F);
        }
        return p.toByteArray();
    }

    static String decodeOid(byte[] b) {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        for (byte x : b) {
            v = v.shiftLeft(7).or(BigInteger.valueOf(x & 0x7F));
            if ((x & 0x80) != 0)
                continue;
            if (sb.length() == 0) {
                // A first value of 80 or more means first arc 2; below that, v/40 splits it, so
                // 0x2A (42) reads as 1.2.
                int first = v.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
                sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(40L * first)));
            } else
                sb.append('.').append(v);
            v = BigInteger.ZERO;
        }
        return sb.toString();
    }
}
