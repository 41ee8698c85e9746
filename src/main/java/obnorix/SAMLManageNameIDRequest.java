/*
 * Wraps a SamlManageNameIdRequest and exposes its name ID, new ID, new encrypted ID and terminate
 * values as string properties. Every getter reads the inner object and every setter writes it, so
 * no state is kept here besides that reference. The public constructor creates its own inner
 * object, while the package-private one adopts a shared one, which is how
 * SAMLManageNameIDRequestList wraps its stored elements.
 */
package obnorix;

import app.signing.SamlManageNameIdRequest;
import app.signing.XmlSecurityException;

/**
 * Represents ManageNameID request content.
 */

public class SAMLManageNameIDRequest implements Cloneable {

  private SamlManageNameIdRequest inner = null;

  public SAMLManageNameIDRequest() {
    super();
    inner = new SamlManageNameIdRequest();
  }

  /**
   * Adopts the given object without copying, so setters here change it for every holder; a null
   * argument makes each accessor throw NullPointerException.
   */
  SAMLManageNameIDRequest(SamlManageNameIdRequest _inner) {
    super();
    inner = _inner;
  }

  /**
   * Name Id.
   */
  public String getNameID() {
    return inner.getNameIdText();

  }

  /**
   * Every setter rethrows XmlSecurityException from the inner object as ObnoRixException,
   * so callers handle only that type.
   */
  public void setNameID(String NameID) throws ObnoRixException {
    try {
      inner.setNameIdFromString(NameID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * New encrypted id.
   */
  public String getNewEncryptedID() {
    return inner.getNewEncryptedId();

  }

  public void setNewEncryptedID(String NewEncryptedID) throws ObnoRixException {
    try {
      inner.setNewEncryptedId(NewEncryptedID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * New id.
   */
  public String getNewID() {
    return inner.getNewId();

  }

  public void setNewID(String NewID) throws ObnoRixException {
    try {
      inner.setNewId(NewID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Terminate value.
   */
  public String getTerminate() {
    return inner.getTerminate();

  }

  public void setTerminate(String Terminate) throws ObnoRixException {
    try {
      inner.setTerminate(Terminate);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone() instead of this instance's inner object; any
    // CloneNotSupportedException from that call propagates.
    return new SAMLManageNameIDRequest((SamlManageNameIdRequest) inner.clone());
  }

  SamlManageNameIdRequest getInner() {
    // Returns the live inner object, not a copy; the list class stores and clones elements through
    // it.
    return inner;
  }
}
