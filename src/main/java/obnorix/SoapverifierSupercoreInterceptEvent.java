/*
 * Verifier intercept event with an operation id, a string id and an untyped object, all left at
 * Java's defaults of 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;
  SoapverifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
