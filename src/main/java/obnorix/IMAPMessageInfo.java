/*
 * Read-only view over a MessageInfo that forwards each getter, such as date strings, flags,
 * sender, recipient, size, subject and UID, to the delegate. Values are read live from the
 * delegate on each call. The package-private constructor and getDelegate let the list type in this
 * package wrap and unwrap messages.
 */
package obnorix;

import app.signing.MessageInfo;

public class IMAPMessageInfo implements Cloneable {
  /**
   * Priority codes ordered from lowest 0 to highest 4 in steps of one; as plain ints, they compare
   * directly with the int getPriority returns.
   */
  public static final int mpLowest = 0;
  public static final int mpLow = 1;
  public static final int mpNormal = 2;
  public static final int mpHigh = 3;
  public static final int mpHighest = 4;

  private MessageInfo delegate;

  /**
   * Not null-checked, so a null delegate causes NullPointerException in every getter.
   */
  IMAPMessageInfo(MessageInfo deleg) {
  	delegate = deleg;
  }

  public String getDate() {
    return delegate.getDateString();
  }

  public int getFlags() {
    return delegate.getFlags();
  }

  public String getFrom() {
    return delegate.getFrom();
  }

  public String getInternalDate() {
    return delegate.getInternalDateString();
  }

  public int getPriority() {
    return delegate.getPriority();
  }

  public String getSentTo() {
    return delegate.getTo();
  }

  public long getSize() {
    return delegate.getSize();
  }

  public String getSubject() {
    return delegate.getSubject();
  }

  public int getUID() {
    return delegate.getUid();
  }

  /**
   * Builds a new view around the delegate's clone rather than around the same delegate.
   */
  public Object clone() throws CloneNotSupportedException {
  	return new IMAPMessageInfo((MessageInfo) delegate.clone());
  }

  MessageInfo getDelegate() {
    return delegate;
  }

}
