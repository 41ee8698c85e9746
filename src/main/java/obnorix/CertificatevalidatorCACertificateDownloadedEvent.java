package obnorix;

/**
 * location is the URI the CA certificate was downloaded from.
 */
public class CertificatevalidatorCACertificateDownloadedEvent extends java.util.EventObject {

  CertificatevalidatorCACertificateDownloadedEvent(Object source) {
    super(source);
  }    
/**
 * Provides information about the currently processed certificate.
 * 
 */
public String	cert  = null;
/**
 * Provides the URI of the downloaded CA certificate.
 * 
 */
public String	location  = null;
}
