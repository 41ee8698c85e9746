/*
 * External signing payload: operation id, hash algorithm, a parameter string, the data and a
 * signedData slot, all plain public strings.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerExternalSignEvent extends EventObject {
  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  public String signedData = null;
  SoapsignerExternalSignEvent(Object source) {
    super(source);
  }
}
