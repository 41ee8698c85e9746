package obnorix;

/**
 * location holds the URI of the OCSP responder that will be queried.
 */
public class CertificatevalidatorBeforeOCSPDownloadEvent extends java.util.EventObject {

  CertificatevalidatorBeforeOCSPDownloadEvent(Object source) {
    super(source);
  }    
/**
 * The target certificate being processed.
 * 
 */
public String	cert  = null;
/**
 * Th issuer certificate of the target certificate.
 * 
 */
public String	CACert  = null;
/**
 * Provides the updated URI of the OCSP responder.
 * 
 */
public String	location  = null;
}
