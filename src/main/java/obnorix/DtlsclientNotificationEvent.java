package obnorix;

/**
 * Generic notification; the meaning of eventParam depends on eventID.
 */
public class DtlsclientNotificationEvent extends java.util.EventObject {

  // -- Fields --
  public String eventID = null;   // ID of the event being notified
  public String eventParam = null;   // Event parameters string


  // -- Constructors --
  DtlsclientNotificationEvent(Object source) {
    super(source);
  }


}
