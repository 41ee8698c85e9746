package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; listeners receive instances through TLSShutdown.
 */
public class PdfsignerTLSShutdownEvent extends EventObject {
  public String host;

  PdfsignerTLSShutdownEvent(Object source) {
    super(source);
  }
}
