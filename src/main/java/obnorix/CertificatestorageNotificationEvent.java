package obnorix;

/**
 * Carries an event type and its parameter as plain strings.
 */
public class CertificatestorageNotificationEvent extends java.util.EventObject {

  CertificatestorageNotificationEvent(Object source) {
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
