/*
 * Carries an operation number, an identifier and an object to the listener's intercept callback.
 */
package obnorix;

import java.util.EventObject;

public class CertificatemanagerSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;


  CertificatemanagerSupercoreInterceptEvent (Object source) {
    super(source);
  }
}
