package obnorix;

/**
 * Raised when a CRL is needed for the certificate and CA pair.
 */
public class CertificatevalidatorCRLNeededEvent extends java.util.EventObject {

  CertificatevalidatorCRLNeededEvent(Object source) {
    super(source);
  }    
/**
 * Information about the currently processed certificate.
 * 
 */
public String	cert  = null;
/**
 * Information about the currently used CA certificate.
 * 
 */
public String	CACert  = null;
}
