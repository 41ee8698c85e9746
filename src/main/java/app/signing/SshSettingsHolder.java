package app.signing;

/**
 * Forwards each generic property to a SshSettingsDelegate delegate. With no delegate, setters do
 * nothing and getters return 0, false, "" or empty bytes.
 */
public class SshSettingsHolder extends Item
{
  public SshSettingsDelegate delegate = null;
  
  public int getPrimaryInt()
  {
    // Maps to the delegate's timeout.
    return this.delegate != null ? this.delegate.getTimeout() : 0;
  }
  
  public void setPrimaryInt(int value)
  {
    if (this.delegate != null) {
      this.delegate.setTimeout(value);
    }
  }
  
  /**
   * The previous delegate is always dropped first, so passing an object of another type, or null,
   * leaves the holder without a delegate.
   */
  public void setDelegate(Object delegate)
  {
    clearDelegate();
    if ((delegate instanceof SshSettingsDelegate)) {
      this.delegate = ((SshSettingsDelegate)delegate);
    }
  }
  
  public void setPrimaryString(String value)
  {
    if (this.delegate != null) {
      this.delegate.setHost(value);
    }
  }
  
  public void setPrimaryBoolean(boolean value)
  {
    if (this.delegate != null) {
      this.delegate.setSecure(value);
    }
  }
  
  public void setPrimaryBytes(byte[] value)
  {
    if (this.delegate != null) {
      this.delegate.setKey(value);
    }
  }
  
  /**
   * Maps to the delegate's port.
   */
  public void setSecondaryInt(int value)
  {
    if (this.delegate != null) {
      this.delegate.setPort(value);
    }
  }
  
  public void setSecondaryString(String value)
  {
    if (this.delegate != null) {
      this.delegate.setUser(value);
    }
  }
  
  public int getSecondaryInt()
  {
    return this.delegate != null ? this.delegate.getPort() : 0;
  }
  
  /**
   * Maps to the delegate's retry count.
   */
  public void setTertiaryInt(int value)
  {
    if (this.delegate != null) {
      this.delegate.setRetries(value);
    }
  }
  
  public void setTertiaryString(String value)
  {
    if (this.delegate != null) {
      this.delegate.setPassword(value);
    }
  }
  
  public int getTertiaryInt()
  {
    return this.delegate != null ? this.delegate.getRetries() : 0;
  }
  
  /**
   * Maps to the delegate's buffer size.
   */
  public void setQuaternaryInt(int value)
  {
    if (this.delegate != null) {
      this.delegate.setBufferSize(value);
    }
  }
  
  public int getQuaternaryInt()
  {
    return this.delegate != null ? this.delegate.getBufferSize() : 0;
  }
  
  public String getPrimaryString()
  {
    return this.delegate != null ? this.delegate.getHost() : "";
  }
  
  public String getSecondaryString()
  {
    return this.delegate != null ? this.delegate.getUser() : "";
  }
  
  public String getTertiaryString()
  {
    return this.delegate != null ? this.delegate.getPassword() : "";
  }
  
  public boolean isPrimaryBoolean()
  {
    return this.delegate != null ? this.delegate.isSecure() : false;
  }
  
  public byte[] getPrimaryBytes()
  {
    return this.delegate != null ? this.delegate.getKey() : CoreUtils.emptyBytes();
  }
  
  public void clearDelegate()
  {
    if (this.delegate != null) {
      this.delegate = null;
    }
  }
}
