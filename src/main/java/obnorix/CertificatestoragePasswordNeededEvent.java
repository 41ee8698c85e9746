package obnorix;

/**
 * The fields are written by the handler and read back after it returns.
 */
public class CertificatestoragePasswordNeededEvent extends java.util.EventObject {

  CertificatestoragePasswordNeededEvent(Object source) {
    super(source);
  }    
/**
 * Input parameter that tells what needs a password.
 * 
 */
public String	neededFor  = null;
/**
 * On input, this parameter holds the input password, if any.
 * On output, it should contain the password as obtained from the user.
 * 
 */
public String	password  = null;
/**
 * Indicates whether the password request was cancelled.
 * 
 */
public boolean	cancel  = false;
}
