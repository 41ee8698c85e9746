/*
 * External signing request whose signedData, set by the handler, Pgpwriter copies back to the
 * core.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterExternalSignEvent extends EventObject {

  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  public String signedData = null;

  PgpwriterExternalSignEvent(Object eventSrc) {
    super(eventSrc);
  }
}
