/*
 * Parses the DER bytes once, in the constructor, through the JDK X.509 CertificateFactory, and
 * keeps the result for later queries.
 */
package DormeTo;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** An X.509 certificate read from DER. */
class CertificateInfo {
    private final X509Certificate cert;

    CertificateInfo(byte[] der) throws CodecException {
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            // Any failure, including a cast of a non-X.509 result, is rethrown as CodecException
            // with its cause kept.
            throw new CodecException(e);
        }
    }

    /** SHA-1 of the encoded public key, in hex. */
    String getPublicKeyHash() {
        try {
            // Hashes the public key's getEncoded form, its SubjectPublicKeyInfo DER, and not the
            // whole certificate.
            return StringUtil.hexEncode(MessageDigest.getInstance("SHA-1").digest(cert.getPublicKey().getEncoded()), true);
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }
}
