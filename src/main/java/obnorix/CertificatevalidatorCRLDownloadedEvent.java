package obnorix;

/**
 * location is the URI the CRL was downloaded from.
 */
public class CertificatevalidatorCRLDownloadedEvent extends java.util.EventObject {

  CertificatevalidatorCRLDownloadedEvent(Object source) {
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
 * Provides the URI of the downloaded CRL.
 * 
 */
public String	location  = null;
}
