/*
 * Carries the operation number, identifier and object that fireSupercoreIntercept passes from the
 * engine to the listener.
 */
package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Supercore Intercept Event Details.
 */
public class PdfdecryptorSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  PdfdecryptorSupercoreInterceptEvent(Object source) {
        super(source);
   }
}
