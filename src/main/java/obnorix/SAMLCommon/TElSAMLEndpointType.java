/*
 * Maps a SAML metadata endpoint element to three string fields and back. loadFromXML checks that
 * the element's local name equals FElementName and clears prior state. It then requires the
 * Binding and Location attributes and reads ResponseLocation when present. saveToXML builds an
 * element with that same local name in the SAML 2.0 metadata namespace from the fields. Both
 * methods write trace output only when the global dumper exists with a nonzero level.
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

public class TElSAMLEndpointType
   extends TElSAMLElement 
{
  /**
   * Local name that loadFromXML requires on the input element and that saveToXML gives the output
   * element; cleanup does not touch it, so it survives clear() and later loads.
   */
  protected String FElementName;
  protected String FBinding = SBStrUtils.EmptyString;
  protected String FLocation = SBStrUtils.EmptyString;
  /**
   * Optional value; when it is empty, saveToXML leaves the attribute out.
   */
  protected String FResponseLocation = SBStrUtils.EmptyString;
	
	
	@Override
	public void Destroy()
	{
		cleanup();
        super.Destroy();
	}
	
	/**
	 * Resets only the three endpoint strings and keeps FElementName, so the same object can check
	 * and load another element after clear().
	 */
	private void cleanup()
	{
      // each string is released through a one-element array acting as a var parameter
      String[] StrRef = new String[] {FBinding};
      SBUtils.releaseString(StrRef);
      FBinding = StrRef[0];
      StrRef = new String[] {FLocation};
      SBUtils.releaseString(StrRef);
      FLocation = StrRef[0];
      StrRef = new String[] {FResponseLocation};
      SBUtils.releaseString(StrRef);
      FResponseLocation = StrRef[0];
	}
	
    @Override
    public void clear() 
    {
      cleanup();
      super.clear();
    }
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)
	{
	  TElXMLDOMNode Attr = (TElXMLDOMNode/*TElXMLDOMAttr*/)null;
	
	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Element != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "" /* dmpUserID */,
             "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */,
             "TElSAMLEndpointType" /* dmpClassName */,
             "LoadFromXML" /* dmpMethodName */,
             "" + "Element: " + Element.getInnerXML() /* dmpMessage */);
        }
      }
	
	  if (Element == null)
	  {
        throw new EElSAMLError(725003, "No XML element available.");
	  }
	
	  // A name mismatch throws 725009 before clear() runs, so a rejected element leaves the
	  // previously loaded values intact.
	  if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), FElementName) != 0)
	  {
        throw new EElSAMLError(725009, "Invalid XML element.");
	  }
	
	  // Clearing comes after validation and before any attribute is read, so values from an
	  // earlier load never mix with the new element's.
	  clear();
	
	  FXMLElement = Element;
	
	  // Binding and Location are mandatory, and a missing one throws 725009. Because clear() has
	  // already run, a failure leaves whatever was read so far; for example, a new Binding with
	  // the cleared Location.
	  Attr = Element.getAttributes().getNamedItem("Binding");
	  if (Attr != null)
          FBinding = ((TElXMLDOMAttr)Attr).getValue();
      else 
              throw new EElSAMLError(725009, "Invalid XML element.");
	  
      Attr = Element.getAttributes().getNamedItem("Location");
	  if (Attr != null)
  	   FLocation = ((TElXMLDOMAttr)Attr).getValue();
      else
            throw new EElSAMLError(725009, "Invalid XML element.");
      
      // A missing ResponseLocation is not an error; the field stays as cleanup left it.
      Attr = Element.getAttributes().getNamedItem("ResponseLocation");
      if (Attr != null)
        FResponseLocation = ((TElXMLDOMAttr)Attr).getValue();          
      
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
	  TElXMLDOMElement Element = null;
	
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Document != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */, "TElSAMLEndpointType" /* dmpClassName */, "SaveToXML" /* dmpMethodName */, "" + "Document: " +
            Document.getInnerXML());
        } 
      }
	  
      Element = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
	
	  Element.setAttribute("Binding", FBinding);
	  Element.setAttribute("Location", FLocation);
    // The comparison is nonzero when the strings differ, so ResponseLocation is written only when
    // it is non-empty, while Binding and Location are written even when empty.
    if (system.fpc_unicodestr_compare_equal(FResponseLocation, SBStrUtils.EmptyString) != 0)
      Element.setAttribute("ResponseLocation", FResponseLocation);
     
	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != (Integer) (0))
      {
        if (Element != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "" /* dmpUserID */,
            "SAMLCommon" /* dmpModuleName */, "SBXMLSAMLMetadata" /* dmpUnitName */,
            "TElSAMLEndpointType" /* dmpClassName */,
            "SaveToXML" /* dmpMethodName */,
            "" + "Result: " + Element.getInnerXML() /* dmpMessage */);
        } 
      }
	
	  return Element;
	}
	
  /// <summary>
  /// Specifies the binding supported by the endpoint.
  /// </summary>
	public String getBinding() {
		return this.FBinding;		
  }
  public void setBinding(String aBinding) {
    this.FBinding = aBinding;
  }	
	
  /// <summary>
  /// Specifies the intended recipient of SAML requests.
  /// </summary>
  public String getLocation() {
    return this.FLocation;    
  }
  public void setLocation(String aLocation) {
    this.FLocation = aLocation;
  }  
  
  /// <summary>
  /// Specifies the intended reciepient endpoint for SAML responses.
  /// </summary>
  public String getResponseLocation() {
    return this.FResponseLocation;    
  }
  
  public void setResponseLocation(String aResponseLocation) {
    this.FResponseLocation = aResponseLocation;    
  }
	
}
