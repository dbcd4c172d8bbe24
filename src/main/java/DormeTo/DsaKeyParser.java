/*
 * Builds DSA key values from encoded bytes. The outer sequence's first element is skipped. The
 * domain parameters p, q and g are then read either inline or from a nested sequence. Next come
 * the key integers, which may be wrapped in an octet string: one integer left means it is x, and
 * two mean y then x. Every failure, format errors included, is reported as error 280 with the
 * incorrect-password message. The password is stored only after parsing succeeds.
 */
package DormeTo;

import java.math.BigInteger;

class DsaKeyParser
    extends KeyData
{
    DsaKeyParser(byte[] key, String password)
    {
        try
        {
            Packet p = new Packet(key);
            Packet params = p;
            try
            {
                p.readSequenceHeader();
                p.skipElement();
            }
            catch (Exception ignored)
            {
                throw new ExceptionUtil(280, "Error decoding key: password was incorrect.");
            }

            byte[] data = p.readElement();

            // A tag with bit 0x10 set, such as a SEQUENCE, means the parameters are nested.
            // Otherwise they follow inline in the outer packet.
            if ((p.getLastTag() & 16) == 16)
            {
                Packet o = new Packet(data);
                o.skipHeader();
                params = new Packet(o.readElement());
                data = params.readElement();
            }

            if ((params.getLastTag() & 2) != 2)
            {
                throw new ExceptionUtil(280, "Unknown ASN.1 format for DSA key.");
            }

            // this.p is the inherited field, while a plain p in this constructor is the local
            // Packet.
            this.p = new BigInteger(1, data);
            q = new BigInteger(1, params.readElement());
            g = new BigInteger(1, params.readElement());

            data = p.readElement();

            if ((p.getLastTag() & 4) == 4)
            {
                p = new Packet(data);
                data = p.readElement();
            }

            if ((p.getLastTag() & 2) != 2)
            {
                throw new ExceptionUtil(280, "Unknown ASN.1 format for DSA key.");
            }

            if (p.hasMore())
            {
                y = new BigInteger(1, data);

                data = p.readElement();

                if ((p.getLastTag() & 2) != 2)
                {
                    throw new ExceptionUtil(280, "Unknown ASN.1 format for DSA key.");
                }
            }

            x = new BigInteger(1, data);
        }
        catch (Exception e)
        {
            throw new ExceptionUtil(280, "Error decoding key: password was incorrect.");
        }

        this.setPassword(password);
    }
}
