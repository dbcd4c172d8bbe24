package DormeTo;

/** For finding a certificate in a certificate store */
public class CertificateFilter implements CertificateVisitor
{
    private StringBuffer output = new StringBuffer();
    private byte certificateData[];
    
    /** The commonName to search for. */
    private String commonNameFilter = "";
    
    /** The organization to search for. */
    private String organizationFilter = "";
    
    /** The serialNumber to search for. */
    private String serialNumberFilter = "";
    
    /** The publicKeyHash to search for. */
    private String publicKeyHashFilter = "";
    
    /** The subject of the last examined certificate. */
    private String subjectName = "";

    /** The issuer of the last examined certificate. */
    private String issuerName = "";    
    
    /** The serial number of the last examined certificate. */
    private String serialNumber = "";
    
    /** The thumbprint of a certificate. */
    private String thumbprint = "";
    
    public void reset()
    {
        // Clears only the collected output. Filters and the last-examined fields stay as they are.
        output = new StringBuffer();
    }
    
    /** Finds a certificate using specified criteria */
    public void matchCertificate(byte[] data, String pSerialNumber, String pSubjectName, String pIssuerName, boolean[] matchFound)
    {
        // The last-examined fields are recorded before any early return, so even skipped
        // certificates update them.
        certificateData = data;
        serialNumber = pSerialNumber;
        subjectName = pSubjectName;
        issuerName = pIssuerName;
        
        // once a match is found, skip all subsequent certificates
        if (matchFound[0])
            return;
        
        // if a filter is not set skip the certificate
        if (commonNameFilter.length() == 0 &&
            organizationFilter.length() == 0 &&
            serialNumberFilter.length() == 0 && 
            publicKeyHashFilter.length() == 0)
            return;
        
        // Every filter that is set must match exactly and case-sensitively. The organization
        // filter is compared with the issuer name, and an unset filter accepts anything.
        if (serialNumberFilter.length() != 0 &&
            !serialNumberFilter.equals(serialNumber))
            return;
        
        if (commonNameFilter.length() != 0 && 
            !commonNameFilter.equals(pSubjectName))
            return;
        
        if (organizationFilter.length() != 0 && 
            !organizationFilter.equals(pIssuerName))
            return;
        
        // if publicKeyHash filter is specified, try to parse the certificate;
        // a certificate that cannot be parsed is not rejected by this filter
        if (publicKeyHashFilter.length() != 0)
        {
            try
            {
                // A certificate that fails to parse passes this filter.
                CertificateInfo cert = new CertificateInfo(data);
                if (!publicKeyHashFilter.equals(cert.getPublicKeyHash()))
                    return;
            } 
            catch (CodecException e) { }
        }
        
        // At this point all filters are specified were true, we have a match.        
        matchFound[0] = true;
    }
    
    public void appendLine(String pString)
    {
        // Lines end with CRLF.
        output.append(pString + "\r\n");
    }
}
