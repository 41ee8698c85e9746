/*
 * Receives every event Pgpwriter dispatches. Pgpwriter holds one listener at a time, which handles
 * all six kinds.
 */
package obnorix;

import java.util.EventListener;

public interface PgpwriterEventListener extends EventListener {

  public void supercoreIntercept(PgpwriterSupercoreInterceptEvent e);

  public void error(PgpwriterErrorEvent e);

  public void externalSign(PgpwriterExternalSignEvent e);

  public void keyPassphraseNeeded(PgpwriterKeyPassphraseNeededEvent e);

  public void notification(PgpwriterNotificationEvent e);

  public void progress(PgpwriterProgressEvent e);

}
