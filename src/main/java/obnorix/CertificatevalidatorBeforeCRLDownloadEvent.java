package obnorix;

/**
 * location holds the URI of the CRL for this certificate and CA pair.
 */
public class CertificatevalidatorBeforeCRLDownloadEvent extends java.util.EventObject {

  CertificatevalidatorBeforeCRLDownloadEvent(Object source) {
    super(source);
  }    
/**
 * Provides information about the currently processed certificate.
 * 
 */
public String	cert  = null;
/**
 * Provides information about the currently used CA certificate.
 * 
 */
public String	CACert  = null;
/**
 * Provides the updated URI of the CRL.
 * 
 */
public String	location  = null;
}
