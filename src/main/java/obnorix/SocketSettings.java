package obnorix;

import app.signing.ConnectionOptions;
import app.signing.XmlSecurityException;

/**
 * Wraps one ConnectionOptions; every property reads and writes the wrapped object directly, so
 * changes show in whatever else holds it.
 */
public class SocketSettings implements Cloneable {
  /**
   * DNS mode values, stored through setFlags.
   */
  public static final int dmAuto = 0;
  public static final int dmPlatform = 1;
  public static final int dmOwn = 2;
  public static final int dmOwnSecure = 3;
  private ConnectionOptions nativeSettings = null;
  /**
   * Starts with a fresh ConnectionOptions of its own.
   */
  public SocketSettings() {
    super();
    nativeSettings = new ConnectionOptions();
  }
  /**
   * Shares the given ConnectionOptions rather than copying it; the list wrapper relies on this to
   * write through.
   */
  SocketSettings(ConnectionOptions settings) {
    super();
    nativeSettings = settings;
  }
  public int getDNSMode() {
    // getFlags holds the DNS mode for this wrapper.
    return nativeSettings.getFlags();
  }
  /**
   * A rejected value arrives as XmlSecurityException and is rethrown wrapped, leaving the prior
   * value to the wrapped object.
   */
  public void setDNSMode(int value) throws ObnoRixException {
    try {
      nativeSettings.setFlags(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSPort() {
    // getWindowSize holds the DNS port for this wrapper.
    return nativeSettings.getWindowSize();
  }
  public void setDNSPort(int value) throws ObnoRixException {
    try {
      nativeSettings.setWindowSize(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSQueryTimeout() {
    // getMaxPacket holds the DNS query timeout for this wrapper.
    return nativeSettings.getMaxPacket();
  }
  public void setDNSQueryTimeout(int value) throws ObnoRixException {
    try {
      nativeSettings.setMaxPacket(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public String getDNSServers() {
    // getCommands holds the DNS server list as one string.
    return nativeSettings.getCommands();
  }
  public void setDNSServers(String value) throws ObnoRixException {
    try {
      nativeSettings.setCommands(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSTotalTimeout() {
    // getLimit holds the total DNS timeout for this wrapper.
    return nativeSettings.getLimit();
  }
  public void setDNSTotalTimeout(int value) throws ObnoRixException {
    try {
      nativeSettings.setLimit(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getIncomingSpeedLimit() {
    // getPort holds the incoming speed limit, not a port number.
    return nativeSettings.getPort();
  }
  public void setIncomingSpeedLimit(int value) throws ObnoRixException {
    try {
      nativeSettings.setPort(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public String getLocalAddress() {
    // getUser holds the local address for this wrapper.
    return nativeSettings.getUser();
  }
  public void setLocalAddress(String value) throws ObnoRixException {
    try {
      nativeSettings.setUser(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getLocalPort() {
    // getRetryCount holds the local port for this wrapper.
    return nativeSettings.getRetryCount();
  }
  public void setLocalPort(int value) throws ObnoRixException {
    try {
      nativeSettings.setRetryCount(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getOutgoingSpeedLimit() {
    // getBufferSize holds the outgoing speed limit for this wrapper.
    return nativeSettings.getBufferSize();
  }
  public void setOutgoingSpeedLimit(int value) throws ObnoRixException {
    try {
      nativeSettings.setBufferSize(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getTimeout() {
    return nativeSettings.getTimeout();
  }
  public void setTimeout(int value) throws ObnoRixException {
    try {
      nativeSettings.setTimeout(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public boolean getUseIPv6() {
    // isEnabled holds the IPv6 flag for this wrapper.
    return nativeSettings.isEnabled();
  }
  public void setUseIPv6(boolean value) throws ObnoRixException {
    try {
      nativeSettings.setEnabled(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Clones the wrapped options, so the copy no longer shares state with this one.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new SocketSettings((ConnectionOptions)nativeSettings.clone());
  }
  /**
   * Package-private access to the shared options, used to unwrap list items.
   */
  ConnectionOptions getNativeSettings() {
    return nativeSettings;
  }
}
