package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; it is delivered to listeners by PdfsignerEventListener.error.
 */
public class PdfsignerErrorEvent extends EventObject {
  public int errorCode;
  public String description;

  PdfsignerErrorEvent(Object source) {
    super(source);
  }
}
