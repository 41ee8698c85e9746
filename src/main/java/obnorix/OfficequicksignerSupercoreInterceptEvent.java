package obnorix;

import java.util.EventObject;

/**
 * Supercore interception event data.
 */
public class OfficequicksignerSupercoreInterceptEvent extends EventObject {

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
   * Handlers may overwrite id and obj to return response data to the caller.
   */
  OfficequicksignerSupercoreInterceptEvent(Object obj) {
    super(obj);
  }
}
