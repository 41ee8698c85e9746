package obnorix;

import java.util.EventObject;

/**
 * An event representing that service provider session has changed its stage.
 */
public class SamlspserverSessionStageChangedEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * Session for which the stage has been changed.
   */
  public String session = null;
  /**
   * Session stage.
   */
  public String stage = null;

  /**
   * Both session and stage are strings and start null.
   */
  SamlspserverSessionStageChangedEvent(Object src) {
    super(src);
  }
}
