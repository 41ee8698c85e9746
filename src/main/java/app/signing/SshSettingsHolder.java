/*
 * Wraps an optional SshSettingsDelegate and exposes terminal-named properties that read and write
 * differently named delegate properties. The pairs are cols and timeout, rows and port, width and
 * retries, height and bufferSize, environment and host, opcodes and user, protocol and password,
 * requestPty and secure, and EOLChar and key. For example, setRows(24) calls delegate.setPort(24),
 * and getRows then returns whatever the delegate reports for getPort.
 */
package app.signing;

/**
 * Forwards each terminal property to a SshSettingsDelegate delegate. With no delegate, setters do
 * nothing and getters return 0, false, "" or empty bytes.
 */
public class SshSettingsHolder extends Item
{
  /**
   * Set only through setDelegate, which accepts any object but stores it here only if it is a
   * SshSettingsDelegate.
   */
  public SshSettingsDelegate delegate = null;
  
  public int getCols()
  {
    return this.delegate != null ? this.delegate.getTimeout() : 0;
  }
  
  public void setCols(int value)
  {
    if (this.delegate != null) {
      this.delegate.setTimeout(value);
    }
  }
  
  public void setDelegate(Object delegate)
  {
    // Clearing first means that a null argument or an object of another type leaves the holder
    // with no delegate, so every accessor falls back to its default.
    clearDelegate();
    if ((delegate instanceof SshSettingsDelegate)) {
      this.delegate = ((SshSettingsDelegate)delegate);
    }
  }
  
  public void setEnvironment(String value)
  {
    if (this.delegate != null) {
      this.delegate.setHost(value);
    }
  }
  
  public void setRequestPty(boolean value)
  {
    if (this.delegate != null) {
      this.delegate.setSecure(value);
    }
  }
  
  public void setEOLChar(byte[] value)
  {
    if (this.delegate != null) {
      this.delegate.setKey(value);
    }
  }
  
  public void setRows(int value)
  {
    if (this.delegate != null) {
      this.delegate.setPort(value);
    }
  }
  
  public void setOpcodes(String value)
  {
    if (this.delegate != null) {
      this.delegate.setUser(value);
    }
  }
  
  public int getRows()
  {
    return this.delegate != null ? this.delegate.getPort() : 0;
  }
  
  public void setWidth(int value)
  {
    if (this.delegate != null) {
      this.delegate.setRetries(value);
    }
  }
  
  public void setProtocol(String value)
  {
    if (this.delegate != null) {
      this.delegate.setPassword(value);
    }
  }
  
  public int getWidth()
  {
    return this.delegate != null ? this.delegate.getRetries() : 0;
  }
  
  public void setHeight(int value)
  {
    if (this.delegate != null) {
      this.delegate.setBufferSize(value);
    }
  }
  
  public int getHeight()
  {
    return this.delegate != null ? this.delegate.getBufferSize() : 0;
  }
  
  public String getEnvironment()
  {
    return this.delegate != null ? this.delegate.getHost() : "";
  }
  
  public String getOpcodes()
  {
    return this.delegate != null ? this.delegate.getUser() : "";
  }
  
  public String getProtocol()
  {
    return this.delegate != null ? this.delegate.getPassword() : "";
  }
  
  public boolean isRequestPty()
  {
    return this.delegate != null ? this.delegate.isSecure() : false;
  }
  
  public byte[] getEOLChar()
  {
    // Without a delegate this returns CoreUtils.emptyBytes() rather than null.
    return this.delegate != null ? this.delegate.getKey() : CoreUtils.emptyBytes();
  }
  
  /**
   * Afterwards delegate is always null, and forwarding stops until setDelegate receives a
   * SshSettingsDelegate.
   */
  public void clearDelegate()
  {
    if (this.delegate != null) {
      this.delegate = null;
    }
  }
}
