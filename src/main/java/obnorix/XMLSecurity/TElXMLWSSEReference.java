/*
 * Maps a WS-Security Reference element to and from two string properties, URI and ValueType.
 * loadFromXML resets state, accepts only a Reference element in the WSS secext namespace,
 * remembers that element and reads both attributes from it. saveToXML builds a new element in the
 * given document and writes only the attributes that are non-empty. clear and Destroy reset or
 * release the two strings.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEReference extends TElXMLCustomElement
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  protected String FURI;
  protected String FValueType;
  public String getURI() { return FURI; }
  public void setURI(String propVal) { FURI = propVal; }
  public String getValueType() { return FValueType; }
  public void setValueType(String propVal) { FValueType = propVal; }
  public void clear()
  {
    super.clear();
    FURI = SBXMLDefs.EmptyXMLString;
    FValueType = SBXMLDefs.EmptyXMLString;
  }
  /**
   * Each string goes through a one-slot array because SBUtils.releaseString takes it by reference,
   * and whatever it leaves in the slot is written back to the field before the parent teardown
   * runs.
   */
  public void Destroy()
  {
    String[] tmp0 = new String[1];
    system.fpc_initialize_array_unicodestring(tmp0, 0);
    tmp0[0] = FURI;
    SBUtils.releaseString(tmp0);
    FURI = tmp0[0];
    String[] tmp1 = new String[1];
    system.fpc_initialize_array_unicodestring(tmp1, 0);
    tmp1[0] = FValueType;
    SBUtils.releaseString(tmp1);
    FValueType = tmp1[0];
    super.Destroy();
  }
  public void loadFromXML(final TElXMLDOMElement element)
  {
    // clear runs before the null check, so even a rejected call leaves URI and ValueType reset to
    // the empty XML string.
    clear();
    if (element == null)
      throw new EElXMLWSSError(725003, "No XML element available.");
    // A nonzero compare result means the strings differ, so a wrong local name or a wrong
    // namespace is enough to raise error 725009.
    if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), "Reference") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0))
      throw new EElXMLWSSError(725009, "Invalid XML element.");
    FXMLElement = element;
    FURI = FXMLElement.getAttribStrings("URI");
    FValueType = FXMLElement.getAttribStrings("ValueType");
  }
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter format)
  {
    if (document == null)
      throw new EElXMLWSSError(725002, "No XML document available.");
    // Each call replaces the remembered element with a newly created one, so the previously loaded
    // or saved element is no longer referenced here.
    FXMLElement = document.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference");
    // A null or empty URI writes no attribute, so an empty value is saved as an absent attribute
    // rather than URI="".
    if ((FURI != null ? FURI.length() : 0) > 0)
      FXMLElement.setAttribStrings("URI", FURI);
    if ((FValueType != null ? FValueType.length() : 0) > 0)
      FXMLElement.setAttribStrings("ValueType", FValueType);
    return FXMLElement;
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
