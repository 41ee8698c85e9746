package obnorix;

/**
 * location holds the URI of the CA certificate that will be downloaded.
 */
public class CertificatevalidatorBeforeCACertificateDownloadEvent extends java.util.EventObject {

  CertificatevalidatorBeforeCACertificateDownloadEvent(Object source) {
    super(source);
  }    
/**
 * Provides information about the currently processed certificate.
 * 
 */
public String	cert  = null;
/**
 * Provides the updated URI of the CA certificate.
 * 
 */
public String	location  = null;
}
