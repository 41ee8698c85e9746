/*
 * Host and CA names passed to the TLSCertNeeded handler; nothing is copied back.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientTLSCertNeededEvent extends EventObject {

  public String host = null;

  public String CANames = null;

  KmipclientTLSCertNeededEvent(Object source) {
  	super(source);
  }

}
