/*
 * Represents a SAML BaseID element as two optional qualifier strings, NameQualifier and
 * SPNameQualifier. loadFromXML checks the element's local name, clears earlier state and then
 * reads each attribute, trying the assertion namespace first and an unqualified name second.
 * saveToXML builds a new BaseID element in the assertion namespace and writes only the qualifiers
 * that are non-empty. compareTo matches another ID only when it is also a TElSAMLBaseIDElement and
 * both qualifiers are equal.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLBaseIDElement extends TElSAMLID
{
  protected String FNameQualifier;
  protected String FSPNameQualifier;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  private void cleanup()
  {
    // The string is passed inside a one-element array so releaseString can replace the reference,
    // and the array slot is then copied back into the field.
    String[] v = new String[1];
    v[0] = FNameQualifier;
    SBUtils.releaseString(v);
    FNameQualifier = v[0];
    String[] v1 = new String[1];
    v1[0] = FSPNameQualifier;
    SBUtils.releaseString(v1);
    FSPNameQualifier = v1[0];
  }

  public void clear()
  {
    // Qualifiers are released before the base class resets its own state.
    cleanup();
    super.clear();
  }

  public boolean compareTo(TElSAMLID samlid)
  {
    boolean retVal;
    retVal = false;
    if (samlid instanceof TElSAMLBaseIDElement)
    {
      TElSAMLBaseIDElement element = (TElSAMLBaseIDElement)(samlid);
      // A zero result from the comparison helper counts as a match, and both qualifiers must
      // match. Any other TElSAMLID subtype falls through and returns false.
      if ((system.fpc_unicodestr_compare_equal(FNameQualifier, element.FNameQualifier) == 0) && (system.fpc_unicodestr_compare_equal(FSPNameQualifier, element.FSPNameQualifier) == 0))
        retVal = true;
      else
        retVal = false;
    }

    return retVal;
  }

  public void loadFromXML(TElXMLDOMElement element)
  {
    // Tracing runs only when a dumper exists, its level is non-zero and the element is non-null,
    // so getInnerXML is never called on null.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "LoadFromXML", "Element: " + element.getInnerXML());
    if (element == null)
      throw new EElSAMLError(725003, "No XML element available.");

    // Only the local name is checked, so a BaseID element in any namespace passes.
    if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "BaseID") != 0)
      throw new EElSAMLError(725009, "Invalid XML element.");

    // Clearing first drops qualifiers from an earlier load, so an attribute missing from this
    // element does not keep a stale value.
    clear();
    FXMLElement = element;
    // The attribute is looked up in the assertion namespace first, then without a namespace.
    TElXMLDOMNode n = element.getAttributes().getNamedItemNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameQualifier");
    if (n == null)
      n = element.getAttributes().getNamedItem("NameQualifier");
    // If neither lookup finds the attribute, the field stays as cleanup left it.
    if (n != null)
      FNameQualifier = ((TElXMLDOMAttr)(n)).getValue();
    TElXMLDOMNode n1 = element.getAttributes().getNamedItemNS("urn:oasis:names:tc:SAML:2.0:assertion", "SPNameQualifier");
    if (n1 == null)
      n1 = element.getAttributes().getNamedItem("SPNameQualifier");
    if (n1 != null)
      FSPNameQualifier = ((TElXMLDOMAttr)(n1)).getValue();
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "SaveToXML", "Document: " + document.getInnerXML());
    TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "BaseID");
    // Empty qualifiers are left out. For example, NameQualifier "" with SPNameQualifier "sp"
    // produces an element that carries only SPNameQualifier. Both attributes are written without a
    // namespace.
    if (system.fpc_unicodestr_compare_equal(FNameQualifier, SBStrUtils.EmptyString) != 0)
      element.setAttribute("NameQualifier", FNameQualifier);
    if (system.fpc_unicodestr_compare_equal(FSPNameQualifier, SBStrUtils.EmptyString) != 0)
      element.setAttribute("SPNameQualifier", FSPNameQualifier);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLBaseIDElement", "SaveToXML", "Result: " + element.getInnerXML());
    return element;
  }

  public String getNameQualifier()
  {
    return FNameQualifier;
  }

  public String getSPNameQualifier()
  {
    return FSPNameQualifier;
  }

  public void setNameQualifier(String Value)
  {
    FNameQualifier = Value;
  }

  public void setSPNameQualifier(String Value)
  {
    FSPNameQualifier = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
