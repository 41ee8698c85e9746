package obnorix;

/**
 * Carries an event type and its parameter as plain strings.
 */
public class CertificatevalidatorNotificationEvent extends java.util.EventObject {

  CertificatevalidatorNotificationEvent(Object source) {
    super(source);
  }    
/**
 * Contains the type of the event.
 * 
 */
public String	eventID  = null;
/**
 * Contains the parameter associated with the event.
 * 
 */
public String	eventParam  = null;
}
