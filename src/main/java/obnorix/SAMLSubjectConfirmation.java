/*
 * Wraps a SamlSubjectConfirmationData and exposes its confirmation method, ID and confirmation
 * data (address, type, recipient, in-response-to and validity bounds) as string properties. Every
 * accessor passes through to the inner object, and setters turn XmlSecurityException into
 * ObnoRixException. The public constructor makes a new inner object, while the package-private one
 * adopts a given one. The copy made by clone wraps a cloned inner object, and getInner exposes the
 * live one.
 */
package obnorix;

import app.signing.SamlSubjectConfirmationData;
import app.signing.XmlSecurityException;

/**
 * SAML subject confirmation data class.
 */

public class SAMLSubjectConfirmation implements Cloneable {

  private SamlSubjectConfirmationData inner = null;

  public SAMLSubjectConfirmation() {
    super();
    inner = new SamlSubjectConfirmationData();
  }

  SAMLSubjectConfirmation(SamlSubjectConfirmationData _inner) {
    // Keeps the given object without copying, so changes here are seen by every holder; a null
    // argument makes each accessor throw NullPointerException.
    super();
    inner = _inner;
  }

  /**
   * Data address.
   */
  public String getDataAddress() {
    // The address and the data type are separate inner fields: the address is kept in address, the
    // type in addressType.
    return inner.getAddress();

  }

  /**
   * Every setter rethrows XmlSecurityException as ObnoRixException.
   */
  public void setDataAddress(String DataAddress) throws ObnoRixException {
    try {
      inner.setAddress(DataAddress);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data in-response-to.
   */
  public String getDataInResponseTo() {
    return inner.getInResponseTo();

  }

  public void setDataInResponseTo(String DataInResponseTo) throws ObnoRixException {
    try {
      inner.setInResponseTo(DataInResponseTo);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data not-before.
   */
  public String getDataNotBefore() {
    // Both validity bounds are passed through as strings with no date parsing here, so any format
    // check is done by the inner object and arrives as ObnoRixException.
    return inner.getNotBefore();

  }

  public void setDataNotBefore(String DataNotBefore) throws ObnoRixException {
    try {
      inner.setNotBefore(DataNotBefore);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data not-on-or-after.
   */
  public String getDataNotOnOrAfter() {
    return inner.getNotOnOrAfter();

  }

  public void setDataNotOnOrAfter(String DataNotOnOrAfter) throws ObnoRixException {
    try {
      inner.setNotOnOrAfter(DataNotOnOrAfter);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data recipient.
   */
  public String getDataRecipient() {
    return inner.getRecipient();

  }

  public void setDataRecipient(String DataRecipient) throws ObnoRixException {
    try {
      inner.setRecipient(DataRecipient);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Data type.
   */
  public String getDataType() {
    // DataType reads the inner addressType field, not the address itself.
    return inner.getAddressType();

  }

  public void setDataType(String DataType) throws ObnoRixException {
    try {
      inner.setAddressType(DataType);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * ID.
   */
  public String getID() {
    // ID comes from the inner name ID field, the same field setID fills by parsing.
    return inner.getNameId();

  }

  /**
   * The ID is parsed by the inner object rather than stored as is, so unparsable input raises
   * ObnoRixException and getID may not echo the exact text.
   */
  public void setID(String ID) throws ObnoRixException {
    try {
      inner.parseNameId(ID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * SubjectConfirmation method.
   */
  public String getMethod() {
    // The confirmation method is passed through as a plain string.
    return inner.getMethod();

  }

  public void setMethod(String Method) throws ObnoRixException {
    try {
      inner.setMethod(Method);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone() rather than the same inner object; any
    // CloneNotSupportedException from that call propagates.
    return new SAMLSubjectConfirmation((SamlSubjectConfirmationData) inner.clone());
  }

  SamlSubjectConfirmationData getInner() {
    // Returns the live inner object, not a copy.
    return inner;
  }
}
