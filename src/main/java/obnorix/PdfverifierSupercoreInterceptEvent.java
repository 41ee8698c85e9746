/*
 * Event object with an operation number, a string id and an arbitrary object; the constructor sets
 * none of them, so they keep the Java defaults of zero and null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierSupercoreInterceptEvent extends EventObject {

  public int opId;
  public String id;
  public Object obj;

  PdfverifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
