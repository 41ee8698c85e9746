/*
 * Event for externalSign: the handler writes its result into signedData, which fireExternalSign
 * copies back to the engine's array.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientExternalSignEvent extends EventObject {

  public String operationId = null;

  public String hashAlgorithm = null;

  public String pars = null;

  public String data = null;

  public String signedData = null;

  KmipclientExternalSignEvent(Object source) {
  	super(source);
  }

}
