package obnorix;

/**
 * Raised when no CA certificate is known for the given certificate.
 */
public class CertificatevalidatorCACertificateNeededEvent extends java.util.EventObject {

  CertificatevalidatorCACertificateNeededEvent(Object source) {
    super(source);
  }    
/**
 * Holds information about the certificate without a known CA
 * certificate.
 * 
 */
public String	cert  = null;
}
