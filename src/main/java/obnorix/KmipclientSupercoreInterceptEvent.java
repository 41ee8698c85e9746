/*
 * Operation id, string id and any object handed to the supercoreIntercept handler.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  KmipclientSupercoreInterceptEvent(Object source) {
  	super(source);
  }

}
