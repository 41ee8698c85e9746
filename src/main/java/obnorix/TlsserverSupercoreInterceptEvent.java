package obnorix;

import java.util.EventObject;

/**
  This notification fires when a component has arrived at an important processing step during execution.
*/
public class TlsserverSupercoreInterceptEvent extends EventObject {
  /**
   * The code that identifies the operation. 
   *
   */
  public String id;

  /**
   * The code of the operation specific to the current component. 
   *
   */
  public int opId;

  /**
   * For internal use. 
   *
   */
  public Object obj;


  /**
   * The id field is not reset here and keeps the Java default of null. Only opId and obj are
   * assigned explicitly.
   */
  TlsserverSupercoreInterceptEvent(Object source) {
    super(source);
    opId = 0;
    obj = null;

  }
}
