package obnorix;

/**
 * Names the certificate and the CA certificate about to be validated.
 */
public class CertificatevalidatorBeforeCertificateValidationEvent extends java.util.EventObject {

  CertificatevalidatorBeforeCertificateValidationEvent(Object source) {
    super(source);
  }    
/**
 * Information about the current certificate.
 * 
 */
public String	cert  = null;
/**
 * Information about the current CA certificate.
 * 
 */
public String	CACert  = null;
}
