/*
 * Read-only view over a MailBoxInfo in which each getter forwards straight to the wrapped object,
 * so results follow any change to that delegate. The constructor and getDelegate are
 * package-private, which lets the list wrapper in this package build views and reach the
 * underlying object again.
 */
package obnorix;

import app.signing.MailBoxInfo;

public class IMAPMailboxInfo implements Cloneable {

  private MailBoxInfo delegate;

  /**
   * The delegate is not null-checked, so a null delegate makes every getter throw
   * NullPointerException.
   */
  IMAPMailboxInfo(MailBoxInfo deleg) {
  	delegate = deleg;
  }

  public String getDelimiter() {
    return delegate.getDelimiter();
  }

  public boolean getHasChildren() {
    return delegate.hasChildren();
  }

  public boolean getHasNoChildren() {
    return delegate.isHasNoChildren();
  }

  public boolean getMarked() {
    return delegate.isMarked();
  }

  public String getName() {
    return delegate.getName();
  }

  public boolean getNoInferiors() {
    return delegate.isNoInferiors();
  }

  public boolean getNoSelect() {
    return delegate.isNoSelect();
  }

  public boolean getUnmarked() {
    return delegate.isRemote();
  }

  /**
   * Wraps the delegate's own clone in a new view instead of reusing the same delegate reference.
   */
  public Object clone() throws CloneNotSupportedException {
  	return new IMAPMailboxInfo((MailBoxInfo) delegate.clone());
  }

  /**
   * Used by IMAPMailboxInfoList.unwrap to recover the stored MailBoxInfo.
   */
  MailBoxInfo getDelegate() {
    return delegate;
  }

}
