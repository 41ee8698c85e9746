/*
 * Wraps a SamlSessionData that holds redirect binding settings and exposes them as properties
 * whose names differ from the inner fields they use. Each getter and its setter read and write the
 * same inner field, and setters turn XmlSecurityException into ObnoRixException.
 * SAMLRedirectBindingList wraps its stored elements with this class and unwraps them through
 * getInner.
 */
package obnorix;

import app.signing.SamlSessionData;
import app.signing.XmlSecurityException;

/**
 * Contains redirect binding data.
 */

public class SAMLRedirectBinding implements Cloneable {

  private SamlSessionData inner = null;

  public SAMLRedirectBinding() {
    super();
    inner = new SamlSessionData();
  }

  SAMLRedirectBinding(SamlSessionData _inner) {
    super();
    // Keeps the given object without copying; a null argument makes each accessor throw
    // NullPointerException.
    inner = _inner;
  }

  /**
   * Message encoding.
   */
  public String getEncoding() {
    // Encoding is kept in the inner value field.
    return inner.getValue();

  }

  /**
   * Every setter rethrows XmlSecurityException as ObnoRixException.
   */
  public void setEncoding(String Encoding) throws ObnoRixException {
    try {
      inner.setValue(Encoding);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Force signatures.
   */
  public boolean getForceSign() {
    // ForceSign is stored in the inner encrypted flag, which setForceSign writes.
    return inner.getEncrypted();

  }

  public void setForceSign(boolean ForceSign) throws ObnoRixException {
    try {
      inner.setEncrypted(ForceSign);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Relay state.
   */
  public String getRelayState() {
    // Relay state lives in the inner type field.
    return inner.getType();

  }

  public void setRelayState(String RelayState) throws ObnoRixException {
    try {
      inner.setType(RelayState);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Sign request.
   */
  public boolean getSign() {
    // Sign maps to the inner required flag, which is separate from the flags behind ForceSign and
    // VerifySignatures.
    return inner.getRequired();

  }

  public void setSign(boolean Sign) throws ObnoRixException {
    try {
      inner.setRequired(Sign);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Target signature algorithm.
   */
  public String getSignatureAlgorithm() {
    // The signature algorithm is held in the inner target field, as a string passed on unchecked
    // here.
    return inner.getTarget();

  }

  public void setSignatureAlgorithm(String SignatureAlgorithm) throws ObnoRixException {
    try {
      inner.setTarget(SignatureAlgorithm);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Destination URL.
   */
  public String getURL() {
    // The destination URL is kept in the inner uri field.
    return inner.getUri();

  }

  public void setURL(String URL) throws ObnoRixException {
    try {
      inner.setUri(URL);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Verify signatures.
   */
  public boolean getVerifySignatures() {
    // VerifySignatures reads the inner signed flag.
    return inner.getSigned();

  }

  public void setVerifySignatures(boolean VerifySignatures) throws ObnoRixException {
    try {
      inner.setSigned(VerifySignatures);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone() instead of sharing this instance's inner object.
    return new SAMLRedirectBinding((SamlSessionData) inner.clone());
  }

  SamlSessionData getInner() {
    return inner;
  }
}
