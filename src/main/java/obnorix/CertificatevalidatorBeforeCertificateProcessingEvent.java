package obnorix;

/**
 * Raised before a certificate is processed, with validity and details as calculated from the
 * current options.
 */
public class CertificatevalidatorBeforeCertificateProcessingEvent extends java.util.EventObject {

  CertificatevalidatorBeforeCertificateProcessingEvent(Object source) {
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
