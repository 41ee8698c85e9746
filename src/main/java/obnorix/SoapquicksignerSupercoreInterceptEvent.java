package obnorix;

import java.util.EventObject;

/**
 * Unlike the other events, this constructor leaves the fields at their Java defaults: 0 and null.
 */
public class SoapquicksignerSupercoreInterceptEvent extends EventObject {
  /**
   * Identifies the data being sent.
   */
  public int opId;
  /**
   * The Id passed to the component.
   */
  public String id;
  /**
   * The communication object that is being sent to the component.
   */
  public Object obj;


  SoapquicksignerSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
