package obnorix;

/**
 * errorCode and description describe a validator error.
 */
public class CertificatevalidatorErrorEvent extends java.util.EventObject {

  CertificatevalidatorErrorEvent(Object source) {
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
