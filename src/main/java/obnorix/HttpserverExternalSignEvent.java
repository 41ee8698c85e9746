/*
 * Event carrying a connection ID with operation ID, hash algorithm, parameter, data and signedData
 * strings, all null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverExternalSignEvent extends EventObject {
  public long connectionID = 0;
  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  public String signedData = null;
  HttpserverExternalSignEvent(Object source) {
    super(source);
  }
}
