package obnorix;

import java.util.EventObject;

/**
 * Known host key event; algorithm and fingerprintSHA256 start null and bits starts at 0.
 */
public class SshclientKnownKeyReceivedEvent extends EventObject {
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

  SshclientKnownKeyReceivedEvent(Object source) {
    super(source);
    algorithm = null;
    bits = 0;
    fingerprintSHA256 = null;
  }
}
