/*
 * Reads and writes a SAML Audience element, whose content is a single text value. loadFromXML
 * checks the element name, clears the previous value, remembers the source element and takes its
 * text content. saveToXML creates a new Audience element in the assertion namespace and sets that
 * text back. Trace output is written around both operations when a dumper is active.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAudienceElement extends TElSAMLElement
{
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    private void cleanup()
    {
    	// Passes FValue through releaseString in a one-slot array, and the field takes the value
    	// left in the slot.
    	String[] TempObjects = new String[1];
    	TempObjects[0] = FValue;
    	SBUtils.releaseString(TempObjects);
    	FValue = TempObjects[0];
    }

    protected String FValue;

    public void clear()
    {
        cleanup();
        super.clear();
    }

    public void loadFromXML(TElXMLDOMElement element)
    {    	
    	// Tracing is guarded on element != null because it runs before the null check below.
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "LoadFromXML";
            
            
            
            String Msg = "";
            Msg = Msg + "Element: " ;
            Msg = Msg +  element.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", Method, Msg );
        }
    	
       if (element == null)
            {
            throw new EElSAMLError(725003, "No XML element available.");
            }

        // Only the local name is compared; the element's namespace is not checked.
        if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "Audience") != 0)
            {
            throw new EElSAMLError(725009, "Invalid XML element.");
            }

        // Clears before storing so that nothing from an earlier load remains.
        clear();
        FXMLElement = element;
        // Takes the text content, not the inner markup as TElSAMLAttributeValue does, so the value
        // is handled purely as text.
        FValue = element.getTextContent();
        
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";
               
            
            
            String Msg = "";
            Msg = Msg + "Document: " ;
            Msg = Msg +  document.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", Method, Msg );
        }
        
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Audience");
        // The value is set as text content, matching how loadFromXML read it.
        result.setTextContent(FValue);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";
               
            
            String Msg = "";
            Msg = Msg + "Result: " ;
            Msg = Msg +  result.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", Method, Msg );
        }        
        return result;
    }
    static {
        fpc_init_typed_consts_helper();
    } 
	public static void fpc_init_typed_consts_helper()
	{
        
	}
	/**
	 * Returns the value from the last load or setValue, or the result of cleanup after clear.
	 */
	public String getValue() {
		return FValue;
	}
	/**
	 * No checks are made; the string is written as-is as text content by saveToXML.
	 */
	public void setValue(String fValue) {
		FValue = fValue;
	}
	

}
