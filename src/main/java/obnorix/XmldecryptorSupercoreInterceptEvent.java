/*
 * Carries the operation code, identifier and object handed to listeners on each intercept
 * callback.
 */
package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorSupercoreInterceptEvent class.
 */
public class XmldecryptorSupercoreInterceptEvent extends EventObject {
  XmldecryptorSupercoreInterceptEvent(Object source) {
    super(source);
  }

  public int opId;
  public String id;
  public Object obj;
}
