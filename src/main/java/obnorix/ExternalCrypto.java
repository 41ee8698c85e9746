package obnorix;

import app.signing.FileEntry;
import app.signing.XmlSecurityException;

/**
 * The <code>ExternalCrypto</code> type represents a set of parameters required for external signature or hash calculation.
 */
public class ExternalCrypto implements Cloneable {

  // ~ Fields --------------------------------------------------------------------

  /**
   * Represents cryptographic scheme encoded in PKCS #1.
   */
  public static final int asmdPKCS1 = 0;

  /**
   * Represents cryptographic scheme encoded in PKCS #7 (CMS) standard.
   */
  public static final int asmdPKCS7 = 1;

  /**
   * Default external crypto mode.
   */
  public static final int ecmDefault = 0;

  /**
   * External crypto is disabled.
   */
  public static final int ecmDisabled = 1;

  /**
   * Generic external crypto mode.
   */
  public static final int ecmGeneric = 2;

  /**
   * DCAuth external crypto mode.
   */
  public static final int ecmDCAuth = 3;

  /**
   * DCAuth JSON external crypto mode.
   */
  public static final int ecmDCAuthJSON = 4;

  // ~ Attributes ----------------------------------------------------------------

  private FileEntry delegate = null;

  // ~ Constructors --------------------------------------------------------------

  /**
   * Creates an instance of the object for further configuration.
   */
  public ExternalCrypto() {
    // The public constructor gives the wrapper its own new FileEntry, so every getter and setter
    // has a backing record.
    delegate = new FileEntry();
  }

  /**
   * Wraps an existing FileEntry without copying it, so changes through this object show up in that
   * record.
   */
  ExternalCrypto(FileEntry delegate) {
    this.delegate = delegate;
  }

  // ~ Methods -------------------------------------------------------------------

  /**
   * The ID of the asynchronous document.
   */
  public String getAsyncDocumentID() {
    // Each property maps onto a FileEntry field with a different name; here the document ID is
    // stored as the label.
    return delegate.getLabel();
  }

  /**
   * @param value the ID of the asynchronous document.
   */
  public void setAsyncDocumentID(String value) throws ObnoRixException {
    // Every setter turns XmlSecurityException into ObnoRixException, so callers see only
    // the public exception type.
    try {
      delegate.setLabel(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * This property is a reserved parameter that can be used to pass custom information to the external cryptography service.
   */
  public String getCustomParams() {
    // Custom parameters are kept in the delegate's tag field.
    return delegate.getTag();
  }

  /**
   * @param value a reserved parameter that can be used to pass custom information to the external cryptography service.
   */
  public void setCustomParams(String value) throws ObnoRixException {
    try {
      delegate.setTag(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * This property is used for storing service information for external cryptography handlers.
   */
  public String getData() {
    // Service data is kept in the delegate's owner field.
    return delegate.getOwner();
  }

  /**
   * @param value used for storing service information for external cryptography handlers.
   */
  public void setData(String value) throws ObnoRixException {
    try {
      delegate.setOwner(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * This property specifies whether the hash value is calculated externally.
   */
  public boolean getExternalHashCalculation() {
    // The external-hash flag is kept in the delegate's read-only flag; the names do not match.
    return delegate.isReadOnly();
  }

  /**
   * @param value whether the hash value is calculated externally.
   */
  public void setExternalHashCalculation(boolean value) throws ObnoRixException {
    try {
      delegate.setReadOnly(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * This property specifies a hash algorithm to be used for a external hash calculation, if such schema is applicable.
   */
  public String getHashAlgorithm() {
    // The read uses getCodeText and the write uses setCode; both refer to the same stored hash
    // algorithm.
    return delegate.getCodeText();
  }

  /**
   * @param value a hash algorithm to be used for a external hash calculation, if such schema is applicable.
   */
  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      delegate.setCode(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The ID of the key.
   */
  public String getKeyID() {
    // The key ID is kept in the delegate's name field.
    return delegate.getName();
  }

  /**
   * @param value the ID of the key.
   */
  public void setKeyID(String value) throws ObnoRixException {
    try {
      delegate.setName(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The secret of the key.
   */
  public String getKeySecret() {
    // The key secret is kept in the delegate's path field, so anything that reads the path also
    // sees the secret.
    return delegate.getPath();
  }

  /**
   * @param value the secret of the key.
   */
  public void setKeySecret(String value) throws ObnoRixException {
    try {
      delegate.setPath(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The signing method; see the asmdXXX constants.
   */
  public int getMethod() {
    // The value is returned as stored; it is not checked against the asmdXXX constants.
    return delegate.getState();
  }

  /**
   * @param value the signing method; see the asmdXXX constants.
   */
  public void setMethod(int value) throws ObnoRixException {
    try {
      // Any int is passed through to the delegate; this wrapper does not limit it to asmdPKCS1 or
      // asmdPKCS7.
      delegate.setState(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The external crypto mode; see the ecmXXX constants.
   */
  public int getMode() {
    // The mode is kept in the delegate's flags; the ecmXXX values run from 0 to 4.
    return delegate.getFlags();
  }

  /**
   * @param value the external crypto mode; see the ecmXXX constants.
   */
  public void setMode(int value) throws ObnoRixException {
    try {
      delegate.setFlags(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The public key algorithm.
   */
  public String getPublicKeyAlgorithm() {
    // The read uses getSizeText and the write uses setSize, both for the public key algorithm.
    return delegate.getSizeText();
  }

  /**
   * @param value the public key algorithm.
   */
  public void setPublicKeyAlgorithm(String value) throws ObnoRixException {
    try {
      delegate.setSize(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clone an ExternalCrypto instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy wraps a clone of the delegate rather than the same record, so changes to the copy
    // stay out of this instance.
    return new ExternalCrypto((FileEntry) delegate.clone());
  }

  /**
   * Package-private accessor that lists use to get at the wrapped record.
   */
  FileEntry getDelegate() {
    return delegate;
  }
}
