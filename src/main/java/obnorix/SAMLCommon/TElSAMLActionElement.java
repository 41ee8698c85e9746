/*
 * Reads and writes a SAML assertion Action element, which has a required Namespace attribute and
 * text content giving the action value. loadFromXML checks the element, clears earlier state and
 * keeps a reference to the source element. saveToXML builds a new element from the two stored
 * strings. Both write trace lines when a dumper is set with a nonzero level.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLActionElement extends TElSAMLElement
{
  protected String FNamespace;
  protected String FValue;

  /**
   * releaseString works through a one-element array, so each field is assigned back from that
   * array.
   */
  private void cleanup()
  {
    String[] tempStr = {FNamespace};
		SBUtils.releaseString(tempStr);
		FNamespace = tempStr[0];
    tempStr = new String[] {FValue};
		SBUtils.releaseString(tempStr);
		FValue = tempStr[0];
  }

  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  public void clear()
  {
    cleanup();
    super.clear();
  }

  public void loadFromXML(TElXMLDOMElement elem)
  {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(
			TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", 
			"SBXMLSAMLCore", "TElSAMLActionElement", "LoadFromXML", "Element: "+ elem.getInnerXML());
		
    TElXMLDOMNode nsattr;
    if (elem == null)
			throw new EElSAMLError(725003, "No XML element available.");
    // Only the local name is compared, so an Action element in any namespace is accepted.
    if (!"Action".equals(elem.getLocalName()))
			throw new EElSAMLError(725009, "Invalid XML element.");
    // Clearing happens before the Namespace check. If that check then fails, the old values are
    // gone and FXMLElement points at the rejected element.
    clear();
    FXMLElement = elem;
    nsattr = elem.getAttributes().getNamedItem("Namespace");
    if (nsattr == null)
			throw new EElSAMLError("Missing required attribute");
    else
		FNamespace = (((TElXMLDOMAttr)nsattr).getValue());
    FValue = elem.getTextContent();
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmt)
  {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null))
			SBDumper.Dumper.writeString(
			TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", 
			"SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", "Document: "+ doc.getInnerXML());
			
    TElXMLDOMElement result;
    // The element is always created in the SAML 2.0 assertion namespace, whatever namespace the
    // loaded element had.
    result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "Action");
    result.setAttribute("Namespace", FNamespace);
    result.setTextContent(FValue);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(
			TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", 
			"SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", "Result: "+ result.getInnerXML());
	
    return result;
  }

  public String getValue()
  {
    return FValue;
  }

  public void setValue(String value)
  {
    FValue = value;
  }

  public String get_Namespace()
  {
    return FNamespace;
  }

  public void set_Namespace(String value)
  {
    FNamespace = value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
