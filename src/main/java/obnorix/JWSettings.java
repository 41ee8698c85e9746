/*
 * Wraps a JsonKeyInfo delegate and exposes its values under JWS header names, each accessor
 * forwarding to one delegate method. Setters rethrow the delegate's XmlSecurityException as
 * ObnoRixException, and clone builds a new wrapper around the delegate's clone.
 */
package obnorix;

import app.signing.JsonKeyInfo;
import app.signing.XmlSecurityException;

public class JWSettings implements Cloneable {

  private JsonKeyInfo delegate = null;

  public JWSettings() {
    delegate = new JsonKeyInfo();
  }

  // package-protected constructor
  JWSettings(JsonKeyInfo delegate) {
    this.delegate = delegate;
  }

  /**
   * Key header parameters.
   */
  public String getKeyHeaderParams() {
    // Reads the delegate's key ID.
    return delegate.getKeyId();
  }

  /**
   * Key header parameters.
   */
  public void setKeyHeaderParams(String value) throws ObnoRixException {
    try {
      delegate.setKeyId(value);
    } catch(XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Protected JSON header.
   */
  public String getProtectedHeader() {
    return delegate.getHeaderJsonText();
  }

  /**
   * Protected JSON header.
   */
  public void setProtectedHeader(String value) throws ObnoRixException {
    try {
      delegate.setHeaderJson(value);
    } catch(XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Unprotected JSON header.
   */
  public String getUnprotectedHeader() {
    // Backed by the delegate's payload JSON text, not its header text.
    return delegate.getPayloadJsonText();
  }

  /**
   * Unprotected JSON header.
   */
  public void setUnprotectedHeader(String value) throws ObnoRixException {
    try {
      delegate.setPayloadJson(value);
    } catch(XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Unprotected header parameters.
   */
  public String getUnprotectedHeaderParams() {
    // Backed by the delegate's algorithm value.
    return delegate.getAlgorithm();
  }

  /**
   * Unprotected header parameters.
   */
  public void setUnprotectedHeaderParams(String value) throws ObnoRixException {
    try {
      delegate.setAlgorithm(value);
    } catch(XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new JWSettings((JsonKeyInfo)delegate.clone());
  }

  // package-protected getter
  JsonKeyInfo getDelegate() {
    return delegate;
  }

}
