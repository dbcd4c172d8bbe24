/*
 * matchCertificate returns void, so any match result comes back through the caller's matchFound
 * array.
 */
package DormeTo;

/** Called for each certificate of a store. */
public interface CertificateVisitor {
    void reset();

    void matchCertificate(byte[] data, String serialNumber, String subjectName, String issuerName, boolean[] matchFound);

    void appendLine(String line);
}
