/*
 * Wraps a SamlStatusResponseData that describes a SAML status response: name ID, optional XML
 * element, response type, status code and sub-code, detail and message. Getters read the inner
 * object directly, while setters write through it and turn XmlSecurityException into
 * ObnoRixException. SAMLResponseList builds these wrappers around its stored elements and reads
 * them back through getInner.
 */
package obnorix;

import app.signing.SamlStatusResponseData;
import app.signing.XmlSecurityException;

/**
 * Represents a SAML response message.
 */

public class SAMLResponse implements Cloneable {

  private SamlStatusResponseData inner = null;
  /**
   * Response type values 0, 1 and 2 for setResponseType; the int is passed on unchecked here, so
   * any range check is left to the inner object.
   */
  public static final int csrtResponse = 0;
  public static final int csrtArtifactResponse = 1;
  public static final int csrtNameIDMappingResponse = 2;

  public SAMLResponse() {
    super();
    inner = new SamlStatusResponseData();
  }

  /**
   * Adopts the given object without copying; a null argument makes each accessor throw
   * NullPointerException.
   */
  SAMLResponse(SamlStatusResponseData _inner) {
    super();
    inner = _inner;
  }

  /**
   * Name Id.
   */
  public String getNameID() {
    return inner.getNameId();

  }

  /**
   * The string is parsed by the inner object rather than stored as is, so a value it cannot parse
   * raises ObnoRixException and the getter may not return the exact text set.
   */
  public void setNameID(String NameID) throws ObnoRixException {
    try {
      inner.parseNameId(NameID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Optional response element.
   */
  public String getOptionalElement() {
    // The optional element travels as XML text; this class neither parses nor checks it.
    return inner.getOptionalXml();

  }

  /**
   * Every setter rethrows XmlSecurityException as ObnoRixException.
   */
  public void setOptionalElement(String OptionalElement) throws ObnoRixException {
    try {
      inner.setOptionalXml(OptionalElement);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Response type.
   */
  public int getResponseType() {
    // Reads the inner response kind, which holds one of the csrt values if the caller set one.
    return inner.getResponseKind();

  }

  public void setResponseType(int ResponseType) throws ObnoRixException {
    try {
      inner.setResponseKind(ResponseType);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Status code sub-value.
   */
  public String getStatusCodeSubValue() {
    // The sub-value and the main status code are separate inner fields, so setting one leaves the
    // other as it was.
    return inner.getSubStatus();

  }

  public void setStatusCodeSubValue(String StatusCodeSubValue) throws ObnoRixException {
    try {
      inner.setSubStatus(StatusCodeSubValue);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Status code.
   */
  public String getStatusCodeValue() {
    return inner.getStatusCode();

  }

  public void setStatusCodeValue(String StatusCodeValue) throws ObnoRixException {
    try {
      inner.setStatusCode(StatusCodeValue);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Status detail.
   */
  public String getStatusDetail() {
    // Detail and message are likewise independent inner strings, passed through unchanged.
    return inner.getDetail();

  }

  public void setStatusDetail(String StatusDetail) throws ObnoRixException {
    try {
      inner.setDetail(StatusDetail);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Status message.
   */
  public String getStatusMessage() {
    return inner.getStatusMessage();

  }

  public void setStatusMessage(String StatusMessage) throws ObnoRixException {
    try {
      inner.setStatusMessage(StatusMessage);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the result of inner.clone() rather than the same inner object; any
    // CloneNotSupportedException from that call propagates.
    return new SAMLResponse((SamlStatusResponseData) inner.clone());
  }

  SamlStatusResponseData getInner() {
    // Returns the live inner object, which the list class stores and clones.
    return inner;
  }
}
