package obnorix;

/**
 * Sent for errors in storage operations and for exceptions thrown inside other event handlers.
 */
public class CertificatestorageErrorEvent extends java.util.EventObject {

  CertificatestorageErrorEvent(Object source) {
    super(source);
  }    
/**
 * A numeric code identifying the error.
 * 
 */
public int	errorCode  = 0;
/**
 * A textual description of the error.
 * 
 */
public String	description  = null;
}
