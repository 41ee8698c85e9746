/*
 * Intercept event with an integer operation id, a string id and an untyped payload object; its
 * fields have no initializers, so Java defaults them to 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;
  SoapsignerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
