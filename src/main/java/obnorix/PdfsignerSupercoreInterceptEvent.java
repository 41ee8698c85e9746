package obnorix;

import java.util.EventObject;

/**
 * Created only inside obnorix; it is delivered by PdfsignerEventListener.supercoreIntercept.
 */
public class PdfsignerSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

  PdfsignerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
