/*
 * Asks the handler for a key's passphrase; passphrase and skip are read back after the handler
 * returns.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterKeyPassphraseNeededEvent extends EventObject {

  public String keyID = null;
  public String userID = null;
  public boolean mainKey = false;
  public String passphrase = null;
  public boolean skip = false;

  PgpwriterKeyPassphraseNeededEvent(Object eventSrc) {
    super(eventSrc);
  }
}
