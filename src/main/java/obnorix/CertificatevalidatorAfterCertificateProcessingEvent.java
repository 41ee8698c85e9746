package obnorix;

/**
 * Raised after a certificate has been processed, with the calculated validity and details.
 */
public class CertificatevalidatorAfterCertificateProcessingEvent extends java.util.EventObject {

  CertificatevalidatorAfterCertificateProcessingEvent(Object source) {
    super(source);
  }    
/**
 * Information about the currently processed certificate.
 * 
 */
public String	cert  = null;
/**
 * The based-on current validation options calculated validity of the
 * certificate.
 * 
 */
public int	validity  = 0;
/**
 * The based-on current validation options calculated details on the
 * certificate.
 * 
 */
public int	validationDetails  = 0;
}
