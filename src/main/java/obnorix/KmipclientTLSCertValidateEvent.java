/*
 * Server host and IP for TLSCertValidate; the handler's accept value is copied back to the engine.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientTLSCertValidateEvent extends EventObject {

  public String serverHost = null;

  public String serverIP = null;

  public boolean accept = false;

  KmipclientTLSCertValidateEvent(Object source) {
  	super(source);
  }

}
