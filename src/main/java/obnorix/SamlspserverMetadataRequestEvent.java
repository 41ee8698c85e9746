package obnorix;

import java.util.EventObject;

/**
 * An event representing that metadata are requested.
 */
public class SamlspserverMetadataRequestEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * The requested metadata.
   */
  public String metadata = null;

  /**
   * metadata starts null until filled.
   */
  SamlspserverMetadataRequestEvent(Object src) {
    super(src);
  }
}
