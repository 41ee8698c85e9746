package obnorix;

import java.util.EventObject;

/**
 * Carries one intercepted operation. opId tells operations apart.
 */
public class SamlwriterSupercoreInterceptEvent extends EventObject {

  /**
   * Identifier assigned to each operation.
   */
  public int opId;
  /**
   * String identifying the operation that requires interception.
   */
  public String id;
  /**
   * The data of the intercepted operation.
   */
  public Object obj;

  SamlwriterSupercoreInterceptEvent(Object src) {
    super(src);
  }
}
