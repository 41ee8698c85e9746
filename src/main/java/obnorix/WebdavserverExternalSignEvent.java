/*
 * Carries one external-signing callback as a connection number plus five String fields, which
 * start as null until code in this package or a handler fills them.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverExternalSignEvent extends EventObject {
  public long connectionID = 0L;

  public String operationId = null;

  public String hashAlgorithm = null;

  public String pars = null;

  public String data = null;

  public String signedData = null;

  /**
   * The constructor is package-private, so only obnorix classes can create the event, and
   * EventObject rejects a null source.
   */
  WebdavserverExternalSignEvent(Object source) {
    super(source);
  }

}
