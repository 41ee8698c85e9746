package obnorix;

import java.util.EventObject;

/**
 * Unknown host key event; the handler picks the outcome by setting action, which starts at 0.
 */
public class SshclientUnknownKeyReceivedEvent extends EventObject {
  /**
    Indicates the type of the key used by the host.
  */
  public String algorithm;
  /**
    Indicates the size of the key used.
  */
  public int bits;
  /**
    Fingerprint of the key.
  */
  public String fingerprintSHA256;
  /**
    The action to perform.
  */
  public int action;

  SshclientUnknownKeyReceivedEvent(Object source) {
    super(source);
    algorithm = null;
    bits = 0;
    fingerprintSHA256 = null;
    action = 0;
  }
}
