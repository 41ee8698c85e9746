/*
 * Read-only view over a MailBoxState in which every getter forwards to the delegate, covering
 * name, flag masks, UID values and message counts. Nothing is cached, so each call reflects the
 * delegate's current values. The package-private constructor and getDelegate let the matching list
 * type in this package wrap and unwrap states.
 */
package obnorix;

import app.signing.MailBoxState;

public class IMAPMailboxStatus implements Cloneable {

  private MailBoxState delegate;

  /**
   * The delegate is stored without a null check, so a null argument makes each getter throw
   * NullPointerException.
   */
  IMAPMailboxStatus(MailBoxState deleg) {
  	delegate = deleg;
  }

  public int getMessageFlags() {
    return delegate.getFlags();
  }

  public String getName() {
    return delegate.getName();
  }

  public int getNextUID() {
    return delegate.getNextUid();
  }

  public int getPermanentFlags() {
    return delegate.getPermanentFlags();
  }

  public boolean getReadOnly() {
    return delegate.isReadOnly();
  }

  public int getRecentMessages() {
    return delegate.getRecentMessages();
  }

  public int getTotalMessages() {
    return delegate.getTotalMessages();
  }

  public int getUIDValidity() {
    return delegate.getUidValidity();
  }

  public int getUnseenMessages() {
    return delegate.getUnseenMessages();
  }

  /**
   * Wraps the delegate's own clone, so the copy holds a different delegate object from this view.
   */
  public Object clone() throws CloneNotSupportedException {
  	return new IMAPMailboxStatus((MailBoxState) delegate.clone());
  }

  MailBoxState getDelegate() {
    return delegate;
  }

}
