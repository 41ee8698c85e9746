/*
 * Wraps one ConnectionOptions object and exposes its DNS, local binding, speed limit, timeout and
 * IPv6 settings as getter and setter pairs. Every getter reads straight from the wrapped object.
 * Every setter forwards the value and turns any XmlSecurityException into an ObnoRixException.
 * Nothing is cached here, so each change lands on the wrapped options at once. clone builds a new
 * wrapper around a clone of the options, while getNativeSettings hands the same instance to
 * package code such as SocketSettingsList.
 */
package obnorix;

import app.signing.ConnectionOptions;
import app.signing.XmlSecurityException;

public class SocketSettings implements Cloneable {
  /**
   * DNS mode values, stored through setDNSMode.
   */
  public static final int dmAuto = 0;
  public static final int dmPlatform = 1;
  public static final int dmOwn = 2;
  public static final int dmOwnSecure = 3;
  /**
   * Backing object for every property; the public constructor creates a fresh one, and the package
   * constructor adopts the caller's instance.
   */
  private ConnectionOptions nativeSettings = null;
  public SocketSettings() {
    super();
    nativeSettings = new ConnectionOptions();
  }
  /**
   * Adopts the given options without copying, so this wrapper and whoever supplied the object see
   * each other's changes; a null argument would make every accessor throw NullPointerException.
   */
  SocketSettings(ConnectionOptions settings) {
    super();
    nativeSettings = settings;
  }
  public int getDNSMode() {
    return nativeSettings.getDNSMode();
  }
  /**
   * This wrapper does no range check of its own, so values outside dmAuto to dmOwnSecure pass
   * through unchanged, and any rejection comes from ConnectionOptions.setDNSMode.
   */
  public void setDNSMode(int value) throws ObnoRixException {
    try {
      nativeSettings.setDNSMode(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSPort() {
    return nativeSettings.getDNSPort();
  }
  public void setDNSPort(int value) throws ObnoRixException {
    try {
      nativeSettings.setDNSPort(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSQueryTimeout() {
    return nativeSettings.getDNSQueryTimeout();
  }
  public void setDNSQueryTimeout(int value) throws ObnoRixException {
    try {
      nativeSettings.setDNSQueryTimeout(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public String getDNSServers() {
    return nativeSettings.getDNSServers();
  }
  public void setDNSServers(String value) throws ObnoRixException {
    try {
      nativeSettings.setDNSServers(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getDNSTotalTimeout() {
    return nativeSettings.getDNSTotalTimeout();
  }
  public void setDNSTotalTimeout(int value) throws ObnoRixException {
    try {
      nativeSettings.setDNSTotalTimeout(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getIncomingSpeedLimit() {
    return nativeSettings.getIncomingSpeedLimit();
  }
  public void setIncomingSpeedLimit(int value) throws ObnoRixException {
    try {
      nativeSettings.setIncomingSpeedLimit(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public String getLocalAddress() {
    return nativeSettings.getLocalAddress();
  }
  public void setLocalAddress(String value) throws ObnoRixException {
    try {
      nativeSettings.setLocalAddress(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getLocalPort() {
    return nativeSettings.getLocalPort();
  }
  public void setLocalPort(int value) throws ObnoRixException {
    try {
      nativeSettings.setLocalPort(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getOutgoingSpeedLimit() {
    return nativeSettings.getOutgoingSpeedLimit();
  }
  public void setOutgoingSpeedLimit(int value) throws ObnoRixException {
    try {
      nativeSettings.setOutgoingSpeedLimit(value);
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
  /**
   * The getter name differs from the native one: ConnectionOptions exposes this flag as isUseIPv6.
   */
  public boolean getUseIPv6() {
    return nativeSettings.isUseIPv6();
  }
  public void setUseIPv6(boolean value) throws ObnoRixException {
    try {
      nativeSettings.setUseIPv6(value);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Copies at the options level instead of calling Object.clone, so the copy gets its own wrapper
   * around the result of ConnectionOptions.clone rather than sharing this object's field
   * reference.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new SocketSettings((ConnectionOptions)nativeSettings.clone());
  }
  /**
   * Returns the live options object, not a copy; SocketSettingsList.unwrap relies on this to hand
   * the exact instance back to the underlying list.
   */
  ConnectionOptions getNativeSettings() {
    return nativeSettings;
  }
}
