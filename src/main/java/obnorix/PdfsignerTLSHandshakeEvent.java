package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners receive it in TLSHandshake.
 */
public class PdfsignerTLSHandshakeEvent extends EventObject {
  public String host;
  public boolean abort;

  PdfsignerTLSHandshakeEvent(Object source) {
    super(source);
  }
}
