/*
 * Wraps a SamlNameIdMappingRequest and exposes its name ID and its NameIDPolicy settings as
 * properties. Each getter reads the inner object directly, and each setter writes it and turns
 * XmlSecurityException into ObnoRixException. The public constructor creates a new inner object,
 * while the package-private one adopts a given one, which lets SAMLNameIDMappingRequestList wrap
 * its stored elements and reach them again through getInner.
 */
package obnorix;

import app.signing.SamlNameIdMappingRequest;
import app.signing.XmlSecurityException;

/**
 * Represents a NameIDMapping request.
 */

public class SAMLNameIDMappingRequest implements Cloneable {

  private SamlNameIdMappingRequest inner = null;

  public SAMLNameIDMappingRequest() {
    super();
    inner = new SamlNameIdMappingRequest();
  }

  /**
   * Keeps the given object without copying, so changes made here are seen by every holder; a null
   * argument makes each accessor throw NullPointerException.
   */
  SAMLNameIDMappingRequest(SamlNameIdMappingRequest _inner) {
    super();
    inner = _inner;
  }

  /**
   * Name ID as a string.
   */
  public String getNameID() {
    return inner.getNameIdText();

  }

  /**
   * Every setter rethrows XmlSecurityException as ObnoRixException.
   */
  public void setNameID(String NameID) throws ObnoRixException {
    try {
      inner.setNameIdFromString(NameID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * NameIDPolicy @AllowCreate flag.
   */
  public boolean getNameIDPolicyAllowCreate() {
    // The AllowCreate value and the UseAllowCreate flag are separate inner fields; setting one
    // here never changes the other, so a caller wanting the attribute sent sets both.
    return inner.isAllowCreate();

  }

  public void setNameIDPolicyAllowCreate(boolean NameIDPolicyAllowCreate) throws ObnoRixException {
    try {
      inner.setAllowCreate(NameIDPolicyAllowCreate);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Provides access to the NameIDPolicy @Format property value.
   */
  public String getNameIDPolicyFormat() {
    // Format and SP name qualifier are passed through as strings with no checks here; any
    // validation is done by the inner object and arrives as ObnoRixException.
    return inner.getFormat();

  }

  public void setNameIDPolicyFormat(String NameIDPolicyFormat) throws ObnoRixException {
    try {
      inner.setFormat(NameIDPolicyFormat);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Provides access to the NameIDPolicy @SPNameQualifier property value.
   */
  public String getNameIDPolicySPNameQualifier() {
    return inner.getSpNameQualifier();

  }

  public void setNameIDPolicySPNameQualifier(String NameIDPolicySPNameQualifier) throws ObnoRixException {
    try {
      inner.setSpNameQualifier(NameIDPolicySPNameQualifier);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Boolean flag that indicates if NameIDPolicy @AllowCreate property should be
   * present in request.
   */
  public boolean getNameIDPolicyUseAllowCreate() {
    return inner.isUseAllowCreate();

  }

  public void setNameIDPolicyUseAllowCreate(boolean NameIDPolicyUseAllowCreate) throws ObnoRixException {
    try {
      inner.setUseAllowCreate(NameIDPolicyUseAllowCreate);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone() rather than the same inner object; any
    // CloneNotSupportedException from that call propagates.
    return new SAMLNameIDMappingRequest((SamlNameIdMappingRequest) inner.clone());
  }

  SamlNameIdMappingRequest getInner() {
    // Returns the live inner object for the list class, not a copy.
    return inner;
  }
}
