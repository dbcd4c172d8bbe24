package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class AsnElementsTest {
    static final String DSA_OID = "1.2.840.10040.4.1";

    static byte[] integer(BigInteger v) {
        Packet p = new Packet();
        p.writeElement(v.toByteArray(), 2);
        return p.toByteArray();
    }

    static DSAPrivateKey dsaKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(2048);
        return (DSAPrivateKey) g.generateKeyPair().getPrivate();
    }

    @Test
    void dsaKeyParserReadsPkcs8AndTraditionalKeys() throws Exception {
        DSAPrivateKey key = dsaKey();
        DsaKeyParser k = new DsaKeyParser(key.getEncoded(), "pw");
        assertEquals(key.getX(), k.x);
        assertEquals(key.getParams().getP(), k.p);
        assertEquals(key.getParams().getG(), k.g);
        assertNull(k.y);

        Packet t = new Packet();
        for (BigInteger v : new BigInteger[] {BigInteger.ZERO, k.p, k.q, k.g, BigInteger.TEN, k.x})
            t.append(integer(v));
        t.wrap(0x30);
        DsaKeyParser k2 = new DsaKeyParser(t.toByteArray(), null);
        assertEquals(BigInteger.TEN, k2.y);
        assertEquals(key.getX(), k2.x);

        ExceptionUtil e = assertThrows(ExceptionUtil.class, () -> new DsaKeyParser(new byte[] {0x30, 5, 2}, null));
        assertEquals(280, e.getCode());
    }

    @Test
    void timeValueWritesAndReadsUtcAndGeneralizedTime() {
        byte[] utc = new TimeValue("491231235959Z").toBytes();
        assertArrayEquals(Strings.toBytes("\u0017\r491231235959Z"), utc);

        TimeValue t = new TimeValue();
        t.decode(Strings.toBytes("\u0018\u000f20510101000000Z"));
        assertEquals("20510101000000Z", t.timeString);
        assertArrayEquals(Strings.toBytes("\u0018\u000f20510101000000Z"), t.toBytes());

        t.refreshTimestamp();
        assertEquals(23, t.tag);
        assertEquals(13, t.timeString.length());
    }

    @Test
    void pkcs8SequenceBuiltWithChainedCodecLoadsInJdk() throws Exception {
        DSAPrivateKey key = dsaKey();
        ChainedCodec alg = new ChainedCodec();
        alg.head.content = AlgorithmIdentifier.encodeOid(DSA_OID);
        Packet params = new Packet();
        for (BigInteger v : new BigInteger[] {key.getParams().getP(), key.getParams().getQ(), key.getParams().getG()})
            params.append(integer(v));
        alg.tail.content = params.toByteArray();
        alg.tail.setTag(0x30);

        Packet p = new Packet();
        p.append(integer(BigInteger.ZERO));
        alg.encode(p);
        p.writeElement(integer(key.getX()), 4);
        p.wrap(0x30);
        byte[] der = p.toByteArray();
        DSAPrivateKey back = (DSAPrivateKey) KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        assertEquals(key.getX(), back.getX());

        Packet seq = new Packet(der).getContent();
        seq.skipElement();
        ChainedCodec read = new ChainedCodec();
        read.decodeFrom(seq);
        assertEquals(DSA_OID, AlgorithmIdentifier.decodeOid(read.head.content));
        assertEquals(0x30, read.tail.tag);
        assertArrayEquals(params.toByteArray(), read.tail.content);
    }

    @Test
    void recordCodecTakesAnyParameters() throws Exception {
        // An EC key's algorithm: its parameters are the curve's OBJECT IDENTIFIER, not NULL.
        Asn1Buffer in = new Asn1Buffer();
        in.writeElement(AlgorithmIdentifier.encodeOid("1.2.840.10045.2.1"), 6);
        in.writeElement(AlgorithmIdentifier.encodeOid("1.2.840.10045.3.1.7"), 6);
        in.wrap(0x30);
        byte[] der = in.toByteArray();
        RecordCodec ec = new RecordCodec();
        ec.decodeFrom(in);
        assertEquals(6, ec.body.tag);
        Asn1Buffer out = new Asn1Buffer();
        ec.encode(out);
        assertArrayEquals(der, out.toByteArray());
    }

    @Test
    void safeBagAndDigestSetRoundTrip() throws Exception {
        byte[] epki = new EncryptedPrivateKeyInfo("PBEWithSHA1AndDESede", new byte[] {1, 2, 3}).getEncoded();
        SafeBag bag = new SafeBag();
        bag.bagId.oid = "1.2.840.113549.1.12.10.1.2";
        bag.bagValue.content = epki;
        Pkcs12Attribute name = new Pkcs12Attribute();
        Packet a = new Packet();
        a.writeElement(AlgorithmIdentifier.encodeOid("1.2.840.113549.1.9.20"), 6);
        a.writeElement(new byte[] {0x1e, 2, 0, 0x41}, 0x31);
        name.content = a.toByteArray();
        bag.attributes.items.add(name);
        byte[] der = bag.toBytes();
        // The bag id is a bare OBJECT IDENTIFIER, as a PKCS#12 reader takes it.
        assertEquals(bag.bagId.oid, org.bouncycastle.asn1.pkcs.SafeBag.getInstance(der).getBagId().getId());

        SafeBag read = new SafeBag();
        read.decodeFrom(new Packet(der));
        assertEquals(bag.bagId.oid, read.bagId.oid);
        EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(read.bagValue.content);
        assertArrayEquals(new byte[] {1, 2, 3}, info.getEncryptedData());
        assertTrue(read.attributes.isPresent());
        assertArrayEquals(name.content, ((AsnElement) read.attributes.items.get(0)).content);
        assertArrayEquals(der, read.toBytes());

        bag.bagId.oid = "1.2.3";
        ExceptionUtil e = assertThrows(ExceptionUtil.class, () -> new SafeBag().decodeFrom(new Packet(bag.toBytes())));
        assertEquals(224, e.getCode());

        DigestAlgorithmSet set = new DigestAlgorithmSet();
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier();
        sha256.oid = "2.16.840.1.101.3.4.2.1";
        sha256.parameters = new byte[] {5, 0};
        set.items.add(sha256);
        Encoder enc = new Encoder();
        set.encode(enc);
        byte[] expected = {0x31, 15, 0x30, 13, 6, 9, 0x60, (byte) 0x86, 0x48, 1, 0x65, 3, 4, 2, 1, 5, 0};
        assertArrayEquals(expected, enc.toByteArray());
        DigestAlgorithmSet back = new DigestAlgorithmSet();
        back.decode(expected, 0);
        assertEquals(sha256.oid, ((AlgorithmIdentifier) back.items.get(0)).oid);
        set.items.add(new AsnElement2());
        assertEquals(222, assertThrows(EncodingException.class, () -> set.encode(new Encoder())).getCode());
    }

    @Test
    void incrementalParsersResumeAcrossChunks() {
        byte[] all = {0x31, 6, 2, 1, 1, 2, 1, 2};
        CompositeElement set = new CompositeElement() {
            protected Asn1Element createChild() {
                return new EncoderElement();
            }
        };
        int pos = set.parse(Arrays.copyOf(all, 6), 0);
        assertEquals(5, pos);
        assertFalse(set.complete);
        assertEquals(8, set.parse(all, pos));
        assertTrue(set.finished);
        assertEquals(2, set.childCount());
        assertArrayEquals(new byte[] {2}, set.getChild(1).content);

        SequenceWithOptional f = new SequenceWithOptional();
        assertEquals(10, f.parse(new byte[] {0x30, 8, 5, 0, 5, 0, 5, 0, (byte) 0xa0, 0}, 0));
        assertTrue(f.matched && f.optionalElement.isEnabled());
    }

    @Test
    void signatureFinderFindsTheSignatureOfASignedDocument() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new org.xml.sax.InputSource(
            new java.io.StringReader("<root xmlns:a=\"urn:a\" xml:lang=\"en\"><a:item>x</a:item></root>")));
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
            Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
            f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        f.newXMLSignature(si, null).sign(new DOMSignContext(g.generateKeyPair().getPrivate(), doc.getDocumentElement()));
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
        String s = xml.toString();
        String original = s.substring(s.indexOf("<Signature"), s.indexOf("</Signature>") + 12);

        SignatureFinder finder = new SignatureFinder();
        finder.setInput(s);
        StringList found = new StringList();
        finder.findSignatureElements(found);
        assertEquals(1, found.size());
        assertEquals("<Signature xmlns:a=\"urn:a\" xml:lang=\"en\" xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"
            + original.substring(original.indexOf('>') + 1), found.get(0));
    }
}
