package obnorix;

import java.util.EventObject;

/**
 * Supercore interception event data.
 */
public class OfficesignerSupercoreInterceptEvent extends EventObject {

  /**
   * Numeric operation code.
   */
  public int opId;
  /**
   * String data for request input and response output.
   */
  public String id;
  /**
   * Input for request parameters, output for response parameters.
   */
  public Object obj;

  /**
   * id and obj serve both as request input and response output.
   */
  OfficesignerSupercoreInterceptEvent(Object obj) {
    super(obj);
  }
}
