package obnorix;

import app.signing.UserEntry;
import app.signing.XmlSecurityException;

/**
 * The <code>UserAccount</code> class represents a FTP server client account.
 */
public class UserAccount implements Cloneable {
  /**
   * One-Time password support is disabled.
   *
   */
  public static final int oaNone = 0x0;

  /**
   * Uses HMAC (Hash-based Message Authentication Code) algorithm.
   *
   */
  public static final int oaHmac = 0x1;

  /**
   * Uses time-based OTP algorithm.
   *
   */
  public static final int oaTime = 0x2;

  /**
   * This is the wrapped entry that every accessor reads and writes. It is shared by reference, so
   * a list holding the same entry sees the same changes.
   */
  private UserEntry account;

  /**
   * Creates a new, empty account.
   */
  public UserAccount() {
    account = null;
    // The null assignment just before this line is overwritten at once, so a new account always
    // holds a fresh entry.
    account = new UserEntry();
  }

  /**
   * This constructor wraps the given entry without copying it. Changes made through this wrapper
   * therefore show up wherever that entry is held.
   */
  UserAccount(UserEntry inner) {
    account = inner;
  }

  /**
   * User data.
   *
   * @return User data.
   * @see #setAssociatedData
   */
  public byte[] getAssociatedData() {
    // The array is returned straight from the entry, and no copy is made in this method.
    return account.getData();
  }

  /**
   * User data.
   *
   * @param value User data.
   * @see #getAssociatedData
   */
  public void setAssociatedData(byte[] value) throws ObnoRixException {
    try {
      // The input array is cloned, so later changes by the caller do not reach the stored data. A
      // null value is passed through as null.
      account.setData(value == null ? null : value.clone());
    } catch(XmlSecurityException e) {
      // Failures from the entry are rethrown as ObnoRixException, so callers deal with only
      // that one exception type. The other setters follow the same pattern.
      throw new ObnoRixException(e);
    }
  }

  /**
   * The virtual path on the server that the user will be restricted to. When this property is set to null, no restriction to the path takes place.
   *
   * @return The virtual path on the server that the user will be restricted to.
   * @see #setBasePath
   */
  public String getBasePath() {
    return account.getBasePath();
  }

  /**
   * The virtual path on the server that the user will be restricted to. When this property is set to null, no restriction to the path takes place.
   *
   * @param value The virtual path on the server that the user will be restricted to.
   * @see #getBasePath
   */
  public void setBasePath(String value) throws ObnoRixException {
    try {
      account.setBasePath(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Binds an X.509 certificate to the account. Server will require this certificate if enabled for client to prove identity.
   *
   * @return Binds an X.509 certificate to the account.
   * @see #setCert
   */
  public byte[] getCert() {
    return account.getCert();
  }

  /**
   * Binds an X.509 certificate to the account. Server will require this certificate if enabled for client to prove identity.
   *
   * @param value Binds an X.509 certificate to the account.
   * @see #getCert
   */
  public void setCert(byte[] value) throws ObnoRixException {
    try {
      // The certificate bytes are copied before they are stored, so the caller's array can be
      // reused safely afterwards. A null value clears the certificate.
      account.setCert(value == null ? null : value.clone());
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * User data.
   *
   * @return User data.
   * @see #setData
   */
  public String getData() {
    // This getter reads the entry's comment, not the byte data behind getAssociatedData. These are
    // two separate values despite the shared description.
    return account.getComment();
  }

  /**
   * User data.
   *
   * @param value User data.
   * @see #getData
   */
  public void setData(String value) throws ObnoRixException {
    try {
      account.setComment(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the hash algorithm if HMAC or time-based OTP is used .
   *
   * @return Specifies the hash algorithm if HMAC or time-based OTP is used .
   * @see #setHashAlgorithm
   */
  public String getHashAlgorithm() {
    return account.getHashAlgorithm();
  }

  /**
   * Specifies the hash algorithm if HMAC or time-based OTP is used .
   *
   * @param value Specifies the hash algorithm if HMAC or time-based OTP is used .
   * @see #getHashAlgorithm
   */
  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      account.setHashAlgorithm(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies an incoming speed limit
   *
   * @return Specifies an incoming speed limit
   * @see #setIncomingSpeedLimit
   */
  public int getIncomingSpeedLimit() {
    return account.getIncomingSpeedLimit();
  }

  /**
   * Specifies an incoming speed limit
   *
   * @param value Specifies an incoming speed limit
   * @see #getIncomingSpeedLimit
   */
  public void setIncomingSpeedLimit(int value) throws ObnoRixException {
    try {
      account.setIncomingSpeedLimit(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Tells the FTP server the One-Time password algorithm that should be used for authenticating the client.  
   Possible values are:          
   <TABLE>       
   <TR>         
   <TD><code>NoOTP:</code></TD>        
   <TD><pre>       0 (default)     
   </pre></TD>       
   </TR>       
   </TABLE>        
   
   <TABLE>       
   <TR>         
   <TD><code>HMAC:</code></TD>         
   <TD><pre>1       
   </pre></TD>      
   </TR>       
   </TABLE>        
   
   <TABLE>       
   <TR>         
   <TD><code>TOTP:</code></TD>     
   <TD><pre>2       
   </pre></TD>       
   </TR>       
   </TABLE>
   *
   * @return Tells the FTP server the One-Time password algorithm that should be used for authenticating the client.
   * @see #setOtpAlgorithm
   */
  public int getOtpAlgorithm() {
    // The value is expected to match one of oaNone (0), oaHmac (1) or oaTime (2).
    return account.getOTPAlgorithm();
  }

  /**
   * Tells the FTP server the One-Time password algorithm that should be used for authenticating the client.  
   Possible values are:          
   <TABLE>       
   <TR>         
   <TD><code>NoOTP:</code></TD>        
   <TD><pre>       0 (default)     
   </pre></TD>       
   </TR>       
   </TABLE>        
   
   <TABLE>       
   <TR>         
   <TD><code>HMAC:</code></TD>         
   <TD><pre>1       
   </pre></TD>      
   </TR>       
   </TABLE>        
   
   <TABLE>       
   <TR>         
   <TD><code>TOTP:</code></TD>     
   <TD><pre>2       
   </pre></TD>       
   </TR>       
   </TABLE>
   *
   * @param value Tells the FTP server the One-Time password algorithm that should be used for authenticating the client.
   * @see #getOtpAlgorithm
   */
  public void setOtpAlgorithm(int value) throws ObnoRixException {
    try {
      // The value is passed through unchanged. This method does no check against the oa constants.
      account.setOTPAlgorithm(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the one-time password required (if One-Time password support is enabled). If this properly is non-null the user will be allowed to log in, and the value specified won't be used again.
   *
   * @return Specifies the one-time password required (if One-Time password support is enabled).
   * @see #setOtpValue
   */
  public int getOtpValue() {
    return account.getOTPValue();
  }

  /**
   * Specifies the one-time password required (if One-Time password support is enabled). If this properly is non-null the user will be allowed to log in, and the value specified won't be used again.
   *
   * @param value Specifies the one-time password required (if One-Time password support is enabled).
   * @see #getOtpValue
   */
  public void setOtpValue(int value) throws ObnoRixException {
    try {
      account.setOTPValue(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies an outgoing speed limit
   *
   * @return Specifies an outgoing speed limit
   * @see #setOutgoingSpeedLimit
   */
  public int getOutgoingSpeedLimit() {
    return account.getOutgoingSpeedLimit();
  }

  /**
   * Specifies an outgoing speed limit
   *
   * @param value Specifies an outgoing speed limit
   * @see #getOutgoingSpeedLimit
   */
  public void setOutgoingSpeedLimit(int value) throws ObnoRixException {
    try {
      account.setOutgoingSpeedLimit(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The password associated with the account.
   *
   * @return The password associated with the account.
   * @see #setPassword
   */
  public String getPassword() {
    return account.getPassword();
  }

  /**
   * The password associated with the account.
   *
   * @param value The password associated with the account.
   * @see #getPassword
   */
  public void setPassword(String value) throws ObnoRixException {
    try {
      account.setPassword(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the expected password length (if One-Time password support is enabled).
   *
   * @return Specifies the expected password length (if One-Time password support is enabled).
   * @see #setPasswordLen
   */
  public int getPasswordLen() {
    return account.getPasswordLength();
  }

  /**
   * Specifies the expected password length (if One-Time password support is enabled).
   *
   * @param value Specifies the expected password length (if One-Time password support is enabled).
   * @see #getPasswordLen
   */
  public void setPasswordLen(int value) throws ObnoRixException {
    try {
      account.setPasswordLength(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the OTP algorithm shared secret.
   *
   * @return Specifies the OTP algorithm shared secret.
   * @see #setSharedSecret
   */
  public byte[] getSharedSecret() {
    // The array is returned straight from the entry, and no copy is made in this method.
    return account.getKeySecret();
  }

  /**
   * Specifies the OTP algorithm shared secret.
   *
   * @param value Specifies the OTP algorithm shared secret.
   * @see #getSharedSecret
   */
  public void setSharedSecret(byte[] value) throws ObnoRixException {
    try {
      // The secret is copied before it is stored, so the caller's array can be reused safely
      // afterwards. A null value is passed through as null.
      account.setKeySecret(value == null ? null : value.clone());
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Binds an SSH public key to the account. Server will use this key to authenticate the client.
   *
   * @return Binds an SSH public key to the account.
   * @see #setSSHKey
   */
  public byte[] getSSHKey() {
    return account.getSSHKey();
  }

  /**
   * Binds an SSH public key to the account. Server will use this key to authenticate the client.
   *
   * @param value Binds an SSH public key to the account.
   * @see #getSSHKey
   */
  public void setSSHKey(byte[] value) throws ObnoRixException {
    try {
      // The key bytes are copied before they are stored, so the caller's array can be reused
      // safely afterwards. A null value is passed through as null.
      account.setSSHKey(value == null ? null : value.clone());
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The username of the account to be added.
   *
   * @return The username of the account to be added.
   * @see #setUsername
   */
  public String getUsername() {
    return account.getUsername();
  }

  /**
   * The username of the account to be added.
   *
   * @param value The username of the account to be added.
   * @see #getUsername
   */
  public void setUsername(String value) throws ObnoRixException {
    try {
      account.setUsername(value);
    } catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // The wrapped entry is cloned and wrapped anew, so the copy does not share its entry with this
    // account.
    return new UserAccount((UserEntry)account.clone());
  }

  /**
   * This gives package access to the wrapped entry, which the list uses to store accounts in its
   * backing list.
   */
  UserEntry getInner() { return account; }
}
