/*
 * Wraps a SamlSessionInfo that holds POST binding data: body, form template, mode, relay state and
 * URL. Each accessor passes straight through to that inner object, and setters turn its
 * XmlSecurityException into ObnoRixException. SAMLPOSTBindingList builds these wrappers around its
 * stored SamlSessionInfo elements and reads them back through getInner.
 */
package obnorix;

import app.signing.SamlSessionInfo;
import app.signing.XmlSecurityException;

/**
 * Contains POST binding request/response data.
 */

public class SAMLPOSTBinding implements Cloneable {

  private SamlSessionInfo inner = null;
  /**
   * Values 0 and 1 for the mode property; setMode passes the int on unchecked here, so any range
   * check is left to the inner object.
   */
  public static final int cspmClient = 0;
  public static final int cspmServer = 1;

  public SAMLPOSTBinding() {
    super();
    inner = new SamlSessionInfo();
  }

  /**
   * Adopts the given session object without copying; a null argument makes each accessor throw
   * NullPointerException.
   */
  SAMLPOSTBinding(SamlSessionInfo _inner) {
    super();
    inner = _inner;
  }

  /**
   * Binding body.
   */
  public String getBody() {
    // Each property is kept in the session object under its own name.
    return inner.getBody();

  }

  /**
   * Every setter rethrows XmlSecurityException as ObnoRixException.
   */
  public void setBody(String Body) throws ObnoRixException {
    try {
      inner.setBody(Body);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * HTML form template.
   */
  public String getFormTemplate() {
    return inner.getFormTemplate();

  }

  public void setFormTemplate(String FormTemplate) throws ObnoRixException {
    try {
      inner.setFormTemplate(FormTemplate);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * POST binding mode (client or server).
   */
  public int getMode() {
    return inner.getMode();

  }

  public void setMode(int Mode) throws ObnoRixException {
    try {
      inner.setMode(Mode);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Relay state.
   */
  public String getRelayState() {
    return inner.getRelayState();

  }

  public void setRelayState(String RelayState) throws ObnoRixException {
    try {
      inner.setRelayState(RelayState);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * URL.
   */
  public String getURL() {
    return inner.getURL();

  }

  public void setURL(String URL) throws ObnoRixException {
    try {
      inner.setURL(URL);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone(), so its setters no longer reach this instance's
    // inner object.
    return new SAMLPOSTBinding((SamlSessionInfo) inner.clone());
  }

  SamlSessionInfo getInner() {
    // Returns the live inner object, which the list class stores and clones.
    return inner;
  }
}
