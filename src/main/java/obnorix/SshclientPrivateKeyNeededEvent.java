package obnorix;

import java.util.EventObject;

/**
 * Private key request; skip starts false, so opting out needs an explicit true.
 */
public class SshclientPrivateKeyNeededEvent extends EventObject {
  /**
    Lets the application opt out of asynchronous private key processing.
  */
  public boolean skip;

  SshclientPrivateKeyNeededEvent(Object source) {
    super(source);
    skip = false;
  }
}
