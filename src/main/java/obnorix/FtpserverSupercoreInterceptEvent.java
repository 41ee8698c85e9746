package obnorix;

import java.util.EventObject;

/**
 * Intercept carrying an id, an object and an operation code; the fields have no initialisers, so
 * they default to null and 0.
 */
public class FtpserverSupercoreInterceptEvent extends EventObject {
  /**
   * Identifier of the intercept.
   */
  public String id;
  /**
   * Object passed with the intercept.
   */
  public Object obj;
  /**
   * Operation code of the intercept.
   */
  public int opId;

  /**
   * Package-private constructor; only this package fires it.
   */
  FtpserverSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
