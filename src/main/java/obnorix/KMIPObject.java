/*
 * Read-only view of an AuthMethodSetting delegate describing a KMIP object, with each getter
 * forwarding to one delegate method. The six-argument constructor builds the delegate from the
 * given values, and clone wraps a clone of the delegate.
 */
package obnorix;

import app.signing.AuthMethodSetting;
import app.signing.XmlSecurityException;

public class KMIPObject implements Cloneable {

  public static final int otUnknown = 0;
  public static final int otCertificate = 1;
  public static final int otSymmetricKey = 2;
  public static final int otPublicKey = 4;
  public static final int otPrivateKey = 8;

  private AuthMethodSetting delegate = null;

  public KMIPObject() {
    delegate = new AuthMethodSetting();
  }

  /**
   * Any XmlSecurityException raised by the delegate is rethrown as ObnoRixException.
   */
  public KMIPObject(String uniqueIdentifier, int objectType, int sigAlgorithm, int keyLength, int keyAlgorithm, String shortID) throws ObnoRixException {
    try {
      delegate = new AuthMethodSetting(uniqueIdentifier, objectType, sigAlgorithm, keyLength, keyAlgorithm, shortID);
    } catch(XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  // package-protected constructor
  KMIPObject(AuthMethodSetting delegate) {
    this.delegate = delegate;
  }

  /**
   * Object ID.
   */
  public String getID() {
    // Taken from the delegate's token.
    return delegate.getToken();
  }

  /**
   * Public key algorithm.
   */
  public String getKeyAlgorithm() {
    // Uses the delegate's describe text as the key algorithm, while getSigAlgorithm uses
    // describeSubtype.
    return delegate.describe();
  }

  /**
   * Key length in bits.
   */
  public int getKeyLength() {
    return delegate.getKeyLength();
  }

  /**
   * KMIP object type.
   */
  public int getObjectType() {
    return delegate.getType();
  }

  /**
   * Signature hash algorithm.
   */
  public String getSigAlgorithm() {
    return delegate.describeSubtype();
  }

  /**
   * Unique ID.
   */
  public String getUniqueIdentifier() {
    // The unique identifier comes from the delegate's name, not from getID's token.
    return delegate.getName();
  }

  public Object clone() throws CloneNotSupportedException {
    return new KMIPObject((AuthMethodSetting)delegate.clone());
  }

  // package-protected getter
  AuthMethodSetting getDelegate() {
    return delegate;
  }

}
