package obnorix;

import app.signing.SslSettings;
import app.signing.XmlSecurityException;

/**
TLSSettings is a collection of TLS settings applicable to a specific connection.
**/
public class TLSSettings implements Cloneable
{


  // TLS modes (TLSMode property)

  public static final int smDefault = 0;

  public static final int smNoTLS = 1;

  public static final int smExplicitTLS = 2;

  public static final int smImplicitTLS = 3;

  public static final int smMixedTLS = 4;

  // Predefined configurations (BaseConfiguration property)

  public static final int stpcDefault = 0;

  public static final int stpcCompatible = 1;

  public static final int stpcComprehensiveInsecure = 2;

  public static final int stpcHighlySecure = 3;

  // Certificate revocation check modes (RevocationCheck property)

  public static final int crcNone = 0;

  public static final int crcAuto = 1;

  public static final int crcAllCRL = 2;

  public static final int crcAllOCSP = 3;

  public static final int crcAllCRLAndOCSP = 4;

  public static final int crcAnyCRL = 5;

  public static final int crcAnyOCSP = 6;

  public static final int crcAnyCRLOrOCSP = 7;

  public static final int crcAnyOCSPOrCRL = 8;

  // Renegotiation attack prevention modes (RenegotiationAttackPreventionMode property)

  public static final int crapmAuto = 2;

  public static final int crapmStrict = 1;

  public static final int crapmCompatible = 0;

  /**
   * Every property below reads or writes this object directly. No state is kept in the wrapper, so
   * two wrappers around one core see each other's changes.
   */
  private SslSettings core = null;

  /**
  Creates a settings object with a new settings core.
  **/
  public TLSSettings()
  {
    core = new SslSettings();
  }

  /**
  Wraps an existing settings core.
  **/
  TLSSettings(SslSettings 
core)
  {
    // The core is stored by reference, not copied. TLSSettingsList relies on this, so edits
    // through the wrapper reach the element held in the list.
    this.core = 
core;
  }

  /**
  Whether the certificates received from the other side are validated automatically.
  **/
  public boolean getAutoValidateCertificates()
  {
    // Getters pass the core's value through unchanged. This class does no range check on any
    // property.
    return 
core.isVerifyPeer();
  }

  /**
  Whether the certificates received from the other side are validated automatically.
  **/
  public void setAutoValidateCertificates(boolean value) throws  ObnoRixException
  {
    // Each setter turns XmlSecurityException into ObnoRixException, so callers handle only
    // one checked exception type. The original is kept as the cause.
    try {
      
core.setVerifyPeer(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies an initial set of settings (one of the stpc constants) that can be further customized.
  **/
  public int getBaseConfiguration()
  {
    // Returns one of the stpc constants, stpcDefault (0) through stpcHighlySecure (3).
    return 
core.predefinedConfigIndex();
  }

  /**
  Specifies an initial set of settings (one of the stpc constants) that can be further customized.
  **/
  public void setBaseConfiguration(int value) throws  ObnoRixException
  {
    // Values are passed to the core without checking them against the stpc range.
    try {
      
core.setPredefinedConfig(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies the supported cipher suites.
  **/
  public String getCiphersuites()
  {
    return 
core.getCipherSuites();
  }

  /**
  Specifies the supported cipher suites.
  **/
  public void setCiphersuites(String value) throws  ObnoRixException
  {
    try {
      
core.setCipherSuites(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies Elliptic Curve Capabilities Advertised By TLS Agent
  **/
  public String getECCurves()
  {
    return 
core.getECCurves();
  }

  /**
  Specifies Elliptic Curve Capabilities Advertised By TLS Agent
  **/
  public void setECCurves(String value) throws  ObnoRixException
  {
    try {
      
core.setECCurves(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies a list of extensions advertised by the provider over TLS channel.
  **/
  public String getExtensions()
  {
    return 
core.getTlsExtensions();
  }

  /**
  Specifies a list of extensions advertised by the provider over TLS channel.
  **/
  public void setExtensions(String value) throws  ObnoRixException
  {
    try {
      
core.setTlsExtensions(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Determines whether an earlier TLS session is resumed even if the destination changes.
  **/
  public boolean getForceResumeIfDestinationChanges()
  {
    return 
core.isForceResumeIfDestinationChanges();
  }

  /**
  Determines whether an earlier TLS session is resumed even if the destination changes.
  **/
  public void setForceResumeIfDestinationChanges(boolean value) throws  ObnoRixException
  {
    try {
      
core.setForceResumeIfDestinationChanges(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies the identity to use with the pre-shared key.
  **/
  public String getPreSharedIdentity()
  {
    return 
core.getPreSharedIdentity();
  }

  /**
  Specifies the identity to use with the pre-shared key.
  **/
  public void setPreSharedIdentity(String value) throws  ObnoRixException
  {
    try {
      
core.setPreSharedIdentity(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies the pre-shared key (PSK).
  **/
  public String getPreSharedKey()
  {
    return 
core.getPreSharedKeyText();
  }

  /**
  Specifies the pre-shared key (PSK).
  **/
  public void setPreSharedKey(String value) throws  ObnoRixException
  {
    try {
      
core.setPreSharedKey(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Specifies the ciphersuite to use with the pre-shared key.
  **/
  public String getPreSharedKeyCiphersuite()
  {
    return 
core.getPreSharedKeyCiphersuite();
  }

  /**
  Specifies the ciphersuite to use with the pre-shared key.
  **/
  public void setPreSharedKeyCiphersuite(String value) throws  ObnoRixException
  {
    try {
      
core.setPreSharedKeyCiphersuite(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  The renegotiation attack prevention mode (one of the crapm constants).
  **/
  public int getRenegotiationAttackPreventionMode()
  {
    return 
core.getRenegotiationModeIndex();
  }

  /**
  The renegotiation attack prevention mode (one of the crapm constants).
  **/
  public void setRenegotiationAttackPreventionMode(int value) throws  ObnoRixException
  {
    try {
      
core.setRenegotiationMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Controls certificate revocation checking (one of the crc constants).
  **/
  public int getRevocationCheck()
  {
    // Returns one of the crc constants, from crcNone (0) to crcAnyOCSPOrCRL (8).
    return 
core.getRevocationCheck();
  }

  /**
  Controls certificate revocation checking (one of the crc constants).
  **/
  public void setRevocationCheck(int value) throws  ObnoRixException
  {
    // The int goes straight to the core. Values outside 0..8 are not rejected here.
    try {
      
core.setRevocationCheck(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Controls various low-level SSL options.
  **/
  public int getSSLOptions()
  {
    // This is a raw integer passed through to the core unchanged.
    return 
core.getSSLOptions();
  }

  /**
  Controls various low-level SSL options.
  **/
  public void setSSLOptions(int value) throws  ObnoRixException
  {
    try {
      
core.setSSLOptions(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  The TLS mode (one of the sm constants).
  **/
  public int getTLSMode()
  {
    // Returns one of the sm constants, smDefault (0) through smMixedTLS (4).
    return 
core.getTlsMode();
  }

  /**
  The TLS mode (one of the sm constants).
  **/
  public void setTLSMode(int value) throws  ObnoRixException
  {
    try {
      
core.setTlsMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Enables Extended Master Secret protection for TLS.
  **/
  public boolean getUseExtendedMasterSecret()
  {
    return 
core.isUseExtendedMasterSecret();
  }

  /**
  Enables Extended Master Secret protection for TLS.
  **/
  public void setUseExtendedMasterSecret(boolean value) throws  ObnoRixException
  {
    try {
      
core.setUseExtendedMasterSecret(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Enables TLS resumption.
  **/
  public boolean getUseSessionResumption()
  {
    return 
core.isSessionResume();
  }

  /**
  Enables TLS resumption.
  **/
  public void setUseSessionResumption(boolean value) throws  ObnoRixException
  {
    try {
      
core.setSessionResume(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Controls which TLS/SSL protocols are supported.
  **/
  public int getVersions()
  {
    // This is a raw integer handed to the core as is. This class does not interpret it.
    return 
core.getVersions();
  }

  /**
  Controls which TLS/SSL protocols are supported.
  **/
  public void setVersions(int value) throws  ObnoRixException
  {
    try {
      
core.setVersions(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
   * The copy wraps a clone of the core, so changing it leaves this instance alone. The cast
   * requires the core's clone to return an SslSettings.
   */
  @Override
  public Object clone() throws 
 CloneNotSupportedException
  {
    return new 
TLSSettings(
      (SslSettings)
core.clone()); 
  }

  /**
   * This returns the live core rather than a copy. It is package-private so only the list wrapper
   * can unwrap elements.
   */
  SslSettings getCore() {
    return 
core;
  }

}
