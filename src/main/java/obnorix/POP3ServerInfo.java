package obnorix;

import app.signing.PopExtensions;

///<summary> Specifies the server information for the POP3 client.</summary>
public class POP3ServerInfo implements Cloneable
{
  /**
   * All state lives in the delegate; this class only forwards reads to it.
   */
  private PopExtensions delegate;
  
  POP3ServerInfo(final PopExtensions delegate)
  {
    this.delegate = delegate;
  }
  
  ///<summary> Specifies whether the server supports APOP authentication.</summary>
  public boolean getApopSupported()
  {
    return delegate.getApopSupported();
  }
  
  ///<summary> Specifies whether the ServerInfo object is available.</summary>
  public boolean getAvailable()
  {
    // Reports whether the delegate has been loaded. The other values are only meaningful when this
    // is true.
    return delegate.isLoaded();
  }
  
  ///<summary> Specifies the period to show how long the server keeps messages.</summary>
  public int getExpirationPeriod()
  {
    // Read from the delegate's EXPIRE value, which is only meaningful when getExpireSupported() is
    // true.
    return delegate.getExpire();
  }
  
  ///<summary> Specifies whether the server supports the EXPIRE capability.</summary>
  public boolean getExpireSupported()
  {
    return delegate.getExpireSupported();
  }
  
  ///<summary> Specifies whether the server supports the IMPLEMENTATION capability.</summary>
  public boolean getImplementationSupported()
  {
    return delegate.getImplementationSupported();
  }
  
  ///<summary> Specifies the LoginDelay value advertised by the server.</summary>
  public int getLoginDelay()
  {
    // Read from the delegate, and only meaningful when getLoginDelaySupported() is true.
    return delegate.getLoginDelay();
  }
  
  ///<summary> Specifies whether the server supports the LoginDelay capability.</summary>
  public boolean getLoginDelaySupported()
  {
    return delegate.getLoginDelaySupported();
  }
  
  ///<summary> Specifies whether the server supports response codes.</summary>
  public boolean getRespCodesSupported()
  {
    return delegate.getRespCodesSupported();
  }
  
  ///<summary> Specifies whether the server supports SASL.</summary>
  public boolean getSaslSupported()
  {
    return delegate.getSaslSupported();
  }
  
  ///<summary> IMPLEMENTATION identifier and version information.</summary>
  public String getServerDetails()
  {
    // Returns the delegate's implementation string, as advertised with the IMPLEMENTATION
    // capability.
    return delegate.getImplementation();
  }
  
  ///<summary> Specifies whether the server supports the TOP command.</summary>
  public boolean getTopSupported()
  {
    return delegate.getTopSupported();
  }
  
  ///<summary> Specifies whether the server supports the UIDL command.</summary>
  public boolean getUidlSupported()
  {
    return delegate.getUidlSupported();
  }
  
  ///<summary> Specifies whether the server supports the USER command.</summary>
  public boolean getUserSupported()
  {
    return delegate.getUserSupported();
  }
  
  /**
   * Clones the delegate, so the copy does not share state with this instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return new POP3ServerInfo((PopExtensions)delegate.clone());
  }
  
  /**
   * Package-private; list classes use it to get back the wrapped delegate.
   */
  PopExtensions getDelegate()
  {
    return delegate;
  }
}
