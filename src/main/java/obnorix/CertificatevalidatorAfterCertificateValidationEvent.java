package obnorix;

/**
 * Carries the final validity and details of a certificate together with the CA certificate used.
 */
public class CertificatevalidatorAfterCertificateValidationEvent extends java.util.EventObject {

  CertificatevalidatorAfterCertificateValidationEvent(Object source) {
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
/**
 * The resulting validity of the certificate.
 * 
 */
public int	validity  = 0;
/**
 * The current validation details produced for the certificate.
 * 
 */
public int	validationDetails  = 0;
}
