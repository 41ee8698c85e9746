/*
 * Read-only view over a ServerCapabilities object in which each getter forwards to the delegate
 * for the capability string, IDLE support and disabled-login status. The package-private
 * constructor and getDelegate let the matching list wrap and unwrap capabilities.
 */
package obnorix;

import app.signing.ServerCapabilities;

public class IMAPServerInfo implements Cloneable {

  private ServerCapabilities delegate;

  /**
   * A null argument is accepted here but makes every getter throw NullPointerException.
   */
  IMAPServerInfo(ServerCapabilities deleg) {
  	delegate = deleg;
  }

  public String getCapabilities() {
    return delegate.getCapabilities();
  }

  public boolean getIdleSupported() {
    return delegate.isIdleSupported();
  }

  public boolean getLoginDisabled() {
    return delegate.isLoginDisabled();
  }

  /**
   * Returns a view over the delegate's clone instead of sharing this view's delegate.
   */
  public Object clone() throws CloneNotSupportedException {
  	return new IMAPServerInfo((ServerCapabilities) delegate.clone());
  }

  ServerCapabilities getDelegate() {
    return delegate;
  }

}
