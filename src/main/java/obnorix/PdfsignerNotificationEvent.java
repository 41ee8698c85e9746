package obnorix;

import java.util.EventObject;

/**
 * Created only within obnorix; it is delivered by PdfsignerEventListener.notification.
 */
public class PdfsignerNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  PdfsignerNotificationEvent(Object source) {
    super(source);
  }
}
